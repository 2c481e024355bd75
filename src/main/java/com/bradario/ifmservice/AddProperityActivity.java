/*
 * Collects a guest's property and contact details, checks the required ones and copies them into
 * the shared Constants.prodata before moving on to category choice. The submit listener runs
 * checkValidation. Only when every check passes are the fields copied and the next screen started;
 * otherwise an alert asks for the mandatory fields. Later screens read prodata rather than intent
 * extras, so it has to be filled here first.
 */
package com.bradario.ifmservice;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.bradario.ifmservice.libraries.Constants;
import com.bradario.ifmservice.libraries.LibraryHelper;
import com.bradario.ifmservice.libraries.validation;

import java.util.ArrayList;

/**
 * The guest's property and contact form (UserType "create", no account). It fills
 * Constants.prodata, which TicketCreateActivity sends with the guest request, and opens the guest
 * chain ChooseCategoryStartActivity → GeneralProblemActivity → TicketImagesActivity →
 * TicketCreateActivity.
 */
public class AddProperityActivity extends AppCompatActivity {
    validation Validation = new validation();
    Spinner housetype;
    EditText guestnameid, guestemailid, housephoneid, housenamaeid, romeid, houselocationid, houseamenities,
            building_no, road_no, block_no, area;
    Button ticketsubmitid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_properity);
        setTitle("ADD PROPERTY");
        housetype = findViewById(R.id.housetypeid);
        guestnameid = findViewById(R.id.guestnameid);
        guestemailid = findViewById(R.id.guestemailid);
        housephoneid = findViewById(R.id.housephoneid);
        housenamaeid = findViewById(R.id.housenamaeid);
        romeid = findViewById(R.id.romeid);
        houselocationid = findViewById(R.id.houselocationid);
        houseamenities = findViewById(R.id.houseamenitiesid);
        building_no = findViewById(R.id.building_no);
        road_no = findViewById(R.id.road_no);
        block_no = findViewById(R.id.block_no);
        area = findViewById(R.id.area);
        ticketsubmitid = findViewById(R.id.ticketsubmitid);

        // The same house types as AddProperityCategory; the type sent is the selected position.
        ArrayList<String> data = new ArrayList<String>();
        // Position 0 is a placeholder that checkValidation rejects, so a valid choice sends "1" to
        // "3"; for example choosing Flat gives ap_type "2".
        data.add("House Type");
        data.add("Commercial");
        data.add("Flat");
        data.add("Villa");
        housetype.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, data));

        ticketsubmitid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkValidation()) {
                    // Each value overwrites whatever an earlier pass through this form left in
                    // prodata.
                    Constants.prodata.ap_type = String.valueOf(housetype.getSelectedItemPosition());
                    Constants.prodata.ap_name = guestnameid.getText().toString();
                    Constants.prodata.ap_useremailcon = guestemailid.getText().toString();
                    Constants.prodata.ap_mobile = housephoneid.getText().toString();
                    Constants.prodata.ap_prop_name = housenamaeid.getText().toString();
                    Constants.prodata.ap_no_of_rooms = romeid.getText().toString();
                    Constants.prodata.ap_prop_location = houselocationid.getText().toString();
                    Constants.prodata.ap_amenities = houseamenities.getText().toString();
                    Constants.prodata.building_no = building_no.getText().toString();
                    Constants.prodata.road_no = road_no.getText().toString();
                    Constants.prodata.block_no = block_no.getText().toString();
                    Constants.prodata.area = area.getText().toString();
                    // The intent carries no extras; the next screens get the property only through
                    // prodata.
                    Intent i = new Intent(AddProperityActivity.this, ChooseCategoryStartActivity.class);
                    startActivity(i);
                } else {
                    LibraryHelper.alertmessage("Missing!", "Please fill mandatory fields", AddProperityActivity.this);
                }
            }
        });
    }

    /**
     * Runs every check without stopping at the first failure, so each invalid field is marked at
     * once. The location and amenities fields are not checked and may stay empty.
     */
    private boolean checkValidation() {
        boolean ret = true;
        if (housetype.getSelectedItem().toString().trim().equals("House Type")) {
            ((TextView) housetype.getSelectedView()).setError("please select House Type");
            ret = false;
        }
        if (!Validation.hasText(guestnameid)) ret = false;
        if (!Validation.isEmailAddress(guestemailid, true)) ret = false;
        if (!Validation.isPhoneNumber(housephoneid, true)) ret = false;
        if (!Validation.hasText(housenamaeid)) ret = false;
        if (!Validation.hasText(romeid)) ret = false;
        if (!Validation.hasText(building_no)) ret = false;
        if (!Validation.hasText(road_no)) ret = false;
        if (!Validation.hasText(block_no)) ret = false;
        if (!Validation.hasText(area)) ret = false;
        return ret;
    }
}
