/*
 * Displays a place name and address passed in by the caller and, when the user confirms, returns
 * them with the coordinates as the activity result. Without extras the fields stay empty and the
 * coordinates stay 0.0.
 */
package com.bradario.ifmservice;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shows the place picked in the place search and hands it back to AddProperityCategory
 * ("fulladdress", "partaddress", "lat", "lon"). The map itself needs Google Play services, so a
 * plain placeholder stands where it would be.
 */
public class GoogleMapActivity extends AppCompatActivity {
    TextView placename, placeaddress;
    Button usethisid;
    double latitude, longitute;
    String name = "", address = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_map);
        setTitle("LOCATION");
        placename = findViewById(R.id.googlemap_name);
        placeaddress = findViewById(R.id.googlemap_address);
        usethisid = findViewById(R.id.googlemap_done);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            latitude = extras.getDouble("latitude");
            // The key is spelled "longitute"; the caller must put it under that same spelling.
            longitute = extras.getDouble("longitute");
            name = String.valueOf(extras.getCharSequence("name"));
            address = String.valueOf(extras.getCharSequence("address"));
        }
        placename.setText(name);
        placeaddress.setText(address);
        usethisid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("fulladdress", address);
                // The name goes back as "partaddress" and the address as "fulladdress".
                intent.putExtra("partaddress", name);
                // The coordinates go back as strings, so 26.2 becomes "26.2".
                intent.putExtra("lat", String.valueOf(latitude));
                intent.putExtra("lon", String.valueOf(longitute));
                // The result is set before finish so the caller's onActivityResult receives
                // RESULT_OK with these extras.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
