package com.bradario.ifmservice;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bradario.ifmservice.libraries.Constants;
import com.bradario.ifmservice.libraries.LibraryHelper;
import com.bradario.ifmservice.libraries.ServiceHandler;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketImagesActivity extends AppCompatActivity {

    CustomAdapter adapter;
    /**
     * Backing list for the grid and the adapter (the same instance is passed to CustomAdapter);
     * position in the grid equals index in this list.
     */
    ArrayList<HashMap<String, String>> arraylist;
    String picturePath;
    GridView my_listview;
    Button skip, save;
    String dr;
    private static DisplayImageOptions imageOptions2;
    String requesttype;

    private ProgressDialog pDialog;
    private String jsonStr;
    private String shopid;
    public JSONObject jObj1;
    public JSONArray curr1;
    /**
     * ticketid is sent as the "id" field of the upload in CallServerData.
     */
    String ticketid = "", images = "";
    int currentPosition;
    /**
     * Collects the comma-terminated ids of deleted entries; it grows with each delete, as nothing
     * in this class clears it.
     */
    public String str = "";
    /**
     * Index where the next picked photo is inserted, set on a grid tap to size - 1 (the add tile's
     * index), so the photo lands just before it: with [img, img, add], it is 2 and add shifts to
     * 3.
     */
    private int lastbeforepos;
    /**
     * The activity's options menu, kept by onCreateOptionsMenu; it stays null until then, and the
     * size checks return early on null.
     */
    Menu menu1;
    /**
     * Grid positions checked in action mode, as original list indices; sorted ascending before
     * deletion.
     */
    ArrayList<Integer> pos = new ArrayList<Integer>();
    /**
     * 1000 means insert at lastbeforepos; any other value is read in onActivityResult as the index
     * of the entry to replace. Every assignment in this class sets 1000.
     */
    int createorupdate = 1000;
    /**
     * Target of Skip and Save, chosen in onCreate from the launching intent.
     */
    Class next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_images);

        SharedPreferences pref = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
        // With no stored user, Constants.userid becomes the string "-1".
        int userid_number = pref.getInt("userid", -1);//-1 is default value from number
        Constants.userid = String.valueOf(userid_number);
        // GeneralProblemMenu (signed in) marks its start with "frommenu"; the guest chain does not.
        next = getIntent().hasExtra("frommenu") ? TicketCreatemenu.class : TicketCreateActivity.class;

        setTitle("ADD IMAGES");

        // permitAll turns off StrictMode's thread checks, so disk or network work on the main
        // thread is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        arraylist = new ArrayList<HashMap<String, String>>();
        // Seeds the list with the add tile, so the grid starts with one tile and the photos are
        // inserted before it.
        HashMap<String, String> resultp = new HashMap<String, String>();
        resultp.put("id", "0");
        resultp.put("images", "add");
        resultp.put("type", "new");

        arraylist.add(resultp);

        // Must run before the adapter is attached, because getView calls
        // ImageLoader.getInstance().displayImage, which needs an initialised loader.
        initImageLoader(this);

        skip = findViewById(R.id.skip);
        save = findViewById(R.id.save);
        View emptyView = findViewById(R.id.list_empty);
        my_listview = findViewById(R.id.ticket_image_grid);
        adapter = new CustomAdapter(this, arraylist);

        // With MULTIPLE_MODAL, a long-press checks an item and starts the action mode handled by
        // the listener below.
        my_listview.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
        my_listview.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

            // Counts the checked real photos (never the add tile); it decides delete visibility
            // and the mode's title.
            private int selectedCount = 0;

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                getMenuInflater().inflate(R.menu.ticket_gallary_menu, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // With exactly one photo checked, delete is forced visible. Otherwise only save,
                // skip and add are hidden, and delete keeps the visibility the inflated menu gave
                // it.
                if (selectedCount == 1) {

                    /* Multiselection is done here, implemented so that
                   only one item can be deleted at  one time
                    */
                    Menu menu1 = mode.getMenu();
                    menu1.findItem(R.id.item_save).setVisible(false);
                    menu1.findItem(R.id.item_skip).setVisible(false);
                    menu1.findItem(R.id.item_add).setVisible(false);
                    menu1.findItem(R.id.item_delete).setVisible(true);

                } else {
                    Menu menu1 = mode.getMenu();
                    menu1.findItem(R.id.item_skip).setVisible(false);
                    menu1.findItem(R.id.item_add).setVisible(false);
                    menu1.findItem(R.id.item_save).setVisible(false);
                }
                return true;
            }

            @Override
            public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.item_add:
                        createorupdate = 1000;
                        selectImage();
                        // Resets the selection directly before finish(); the framework calls
                        // onDestroyActionMode again, which only clears the same state twice.
                        onDestroyActionMode(mode);
                        mode.finish();
                        break;

                    case R.id.item_delete:

                        String msg = "Do you really want to delete selected item(s)?";
                        // The removal runs only on "Yes"; "No" leaves the selection and the action
                        // mode as they were.
                        new AlertDialog.Builder(TicketImagesActivity.this)
                                .setTitle("Ticket Gallary")
                                .setMessage(msg)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        //items checked are deleted with ArrayIterator
                                        requesttype = "delete";
                                        Iterator<HashMap<String, String>> itr = arraylist.iterator();

                                        int pos1 = 0;
                                        int index1 = 0;

                                        // The iterator loop walks the list forward and consumes
                                        // pos in order, so the positions must ascend: pos [3,1]
                                        // becomes [1,3], then index 1 is removed, then index 3.
                                        Collections.sort(pos);

                                        // Builds str from the highest position down, e.g. checked
                                        // positions 1 and 3 with ids "1000" append "1000,1000,".
                                        for (int i = pos.size() - 1; i >= 0; i--) {
                                            Integer position = pos.get(i);
                                            str += arraylist.get(position).get("id") + ",";
                                        }

                                        // index1 counts original indices, including removed
                                        // elements, so it keeps matching the positions taken
                                        // before any removal.
                                        while ((itr.hasNext())) {

                                            itr.next();

                                            // Stops once every checked position has been removed.
                                            if (pos1 >= pos.size()) {
                                                break;
                                            }
                                            if (pos.get(pos1) == index1) {
                                                itr.remove();
                                                pos1++;
                                            }

                                            index1++;
                                        }
                                        // After removal the selection state, pos and highlights
                                        // are cleared and the grid is refreshed before the mode
                                        // closes.
                                        currentPosition = my_listview.getFirstVisiblePosition();
                                        selectedCount = 0;
                                        adapter.clearSelection();
                                        pos.clear();
                                        adapter.notifyDataSetChanged();

                                        mode.finish();

                                    }
                                })
                                .setNegativeButton("No", null)         //Implementing negative Alert
                                .show();
                        break;

                    default:
                        break;
                }

                // Returns false for every item, including handled ones.
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

                selectedCount = 0;
                adapter.clearSelection();
                pos.clear();

            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode,
                                                  int position, long id, boolean checked) {

                String itemId = arraylist.get(position).get("id");

                // Checking the add tile with nothing else selected closes the mode at once;
                // alongside other selections it is ignored, neither counted nor added to pos.
                if (itemId.equals("0") && pos.size() == 0) {
                    mode.finish();
                } else {
                    if (itemId.equals("0")) {

                    } else {
                        if (checked) {
                            selectedCount++;
                            pos.add(position);
                            adapter.setNewSelection(position, checked);
                        } else {
                            selectedCount--;
                            // The cast selects remove(Object), which removes the value;
                            // remove(int) would remove the element at that index of pos.
                            pos.remove((Integer) position);
                            adapter.removeSelection(position);
                        }

                        // Unchecking the last photo closes the mode.
                        if (selectedCount == 0) {
                            mode.finish();
                        }

                        // Six entries means five photos plus the add tile, so item_add is hidden
                        // in the activity's options menu, not the action mode menu. A null menu1
                        // returns early and skips the title and invalidate below.
                        if (arraylist.size() >= 6) {
                            if (menu1 == null) {
                                return;
                            } else {
                                menu1.findItem(R.id.item_add).setVisible(false);
                            }
                        } else {
                            if (menu1 == null) {
                                return;
                            }
                        }

                        mode.setTitle(selectedCount + " rows selected!");
                        // invalidate makes the mode run onPrepareActionMode again, so delete
                        // visibility follows the new selectedCount.
                        mode.invalidate();
                    }
                }
            }
        });

        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // Records the add tile's index before the picker opens; onActivityResult inserts
                // there.
                lastbeforepos = arraylist.size() - 1;

                // Only the add tile (id "0") opens the picker; openContextMenu runs on every tap.
                if (arraylist.get(position).get("id").equals("0")) {
                    createorupdate = 1000;
                    selectImage();
                }

                openContextMenu(view);
            }
        };
        my_listview.setOnItemClickListener(itemClickListener);
        my_listview.setAdapter(adapter);
        my_listview.setEmptyView(emptyView);

        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands over the list itself, add tile included, for the next activity to read.
                Constants.ticketimages = arraylist;
                Intent i = new Intent(TicketImagesActivity.this, next);
                startActivity(i);
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.ticketimages = arraylist;
                requesttype = "update";
                // More than one entry means at least one photo besides the add tile.
                if (arraylist.size() > 1) {
                    Intent i = new Intent(TicketImagesActivity.this, next);
                    startActivity(i);
                } else {
                    Toast.makeText(TicketImagesActivity.this, "Please add Images to Save or Skip to next screen", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ticket_gallary_menu, menu);
        // Keeps the menu for the size checks; all four items start hidden, so none show in the
        // action bar.
        this.menu1 = menu;
        menu.findItem(R.id.item_add).setVisible(false);
        menu.findItem(R.id.item_save).setVisible(false);
        menu.findItem(R.id.item_skip).setVisible(false);
        menu.findItem(R.id.item_delete).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.item_save:
                Constants.ticketimages = arraylist;
                requesttype = "update";
                // Checks size > 0, not > 1 as the Save button does, so the add tile alone passes.
                if (arraylist.size() > 0) {
                    Intent i = new Intent(TicketImagesActivity.this, next);
                    startActivity(i);
                } else {
                    Toast.makeText(TicketImagesActivity.this, "Please add Images to Save or Skip to next screen", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.item_skip:
                Constants.ticketimages = arraylist;
                Intent i1 = new Intent(TicketImagesActivity.this, next);
                startActivity(i1);
                break;

            case R.id.item_add:
                createorupdate = 1000;
                selectImage();
                break;

            case R.id.item_delete:
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Dismisses the progress dialog when the activity leaves the foreground; the finally
            // block nulls the field even if dismiss throws.
            if (pDialog != null && pDialog.isShowing())
                pDialog.dismiss();
            pDialog = null;
        } catch (final IllegalArgumentException e) {
            // Handle or log or ignore
        } catch (final Exception e) {
            // Handle or log or ignore
        } finally {
            pDialog = null;
        }

    }

    //Image picker code

    private void selectImage() {
        // The click handler below matches these exact labels, so a change here must be made there
        // too.
        final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(TicketImagesActivity.this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                //make sure we have write permission
                int writePermission = ActivityCompat.checkSelfPermission(TicketImagesActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int readPermission = ActivityCompat.checkSelfPermission(TicketImagesActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);

                // requestPermissions returns at once and the answer arrives in
                // onRequestPermissionsResult; the chosen action below runs either way.
                if (writePermission != PackageManager.PERMISSION_GRANTED || readPermission != PackageManager.PERMISSION_GRANTED) {
                    //no permission we must ask for it, the code carries on immediately but
                    // a dialog shows up, when the user choose, one of the following methods will be called

                    //we request write permission
                    ActivityCompat.requestPermissions(TicketImagesActivity.this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                }

                // Without camera permission no camera starts; after granting, the user must pick
                // "Take Photo" again. The storage request code is reused, so one handler gets both
                // answers.
                if (items[item].equals("Take Photo")) {
                    // Check if we have camera permission
                    if (ActivityCompat.checkSelfPermission(TicketImagesActivity.this,
                            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // No explanation needed, we can request the permission.
                        ActivityCompat.requestPermissions(TicketImagesActivity.this,
                                new String[]{Manifest.permission.CAMERA},
                                REQUEST_EXTERNAL_STORAGE);

                    } else {
                        // Permission has already been granted
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Request code REQUEST_CAMERA means camera and 2 means gallery in onActivityResult.
                        startActivityForResult(takePictureIntent, Constants.REQUEST_CAMERA);
                    }

                } else if (items[item].equals("Choose from Library")) {
                    // Request code 2 marks a gallery pick in onActivityResult.
                    Intent intent = new Intent(
                            Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(
                            intent,
                            2);

                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // A grant only shows a toast; it does not resume the photo action that asked for it.
            case REQUEST_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Toast.makeText(getApplicationContext(), "Permission granted", Toast.LENGTH_SHORT).show();

                }
                return;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed picks are ignored and leave the list unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == Constants.REQUEST_CAMERA) {

                //get photo
                Bitmap thumbnail = (Bitmap) data.getExtras().get("data");

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // Compresses to JPEG at quality 90 into memory; the bytes are then written to a
                // file named after the current time in milliseconds, e.g. 1700000000000.jpg, at
                // the external storage root.
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

                File destination = new File(Environment.getExternalStorageDirectory(),
                        System.currentTimeMillis() + ".jpg");

                FileOutputStream fo;
                // Write errors are only printed; the code goes on and adds the path to the list
                // anyway.
                try {
                    //Name the picture with millisecs
                    destination.createNewFile();
                    //now write the compressed picture to the new location
                    fo = new FileOutputStream(destination);
                    fo.write(bytes.toByteArray());
                    fo.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }


                picturePath = destination + "";
                String tmp_imgPath = Uri.fromFile(new File(picturePath)).toString();


         /*
             * Update the adapter with new photos
             */

                HashMap<String, String> resultp = new HashMap<String, String>();
                // Id "1000" with type "new" marks a photo added on this screen, as opposed to a
                // "live" one.
                resultp.put("id", "" + 1000);
                resultp.put("images", tmp_imgPath);
                resultp.put("type", "new");
                // At 1000 the photo is inserted before the add tile; any other value replaces the
                // entry at that index.
                if (createorupdate == 1000) {
                    arraylist.add(lastbeforepos, resultp);
                } else {
                    arraylist.remove(createorupdate);
                    arraylist.add(createorupdate, resultp);
                }

                // Hides add once five photos exist. With a null menu1 it returns before
                // notifyDataSetChanged, so the grid is not told about the new entry here.
                if (arraylist.size() >= 6) {
                    if (menu1 == null) {
                        return;
                    } else {
                        menu1.findItem(R.id.item_add).setVisible(false);
                    }
                } else {
                    if (menu1 == null) {
                        return;
                    }
                }


                adapter.notifyDataSetChanged();

            } else if (requestCode == 2) {
                // Queries the MediaStore DATA column to turn the picked content URI into a
                // filesystem path.
                Uri selectedImage = data.getData();
                String[] filePath = {MediaStore.Images.Media.DATA};
                Cursor c = this.getContentResolver().query(selectedImage, filePath, null, null, null);
                c.moveToFirst();
                int columnIndex = c.getColumnIndex(filePath[0]);
                picturePath = c.getString(columnIndex);
                c.close();

                String tmp_imgPath = Uri.fromFile(new File(picturePath)).toString();
                String decodedUri = Uri.decode(tmp_imgPath);

         /*
             * Update the adapter with new photos
             */

                HashMap<String, String> resultp = new HashMap<String, String>();
                resultp.put("id", "1000");
                resultp.put("images", decodedUri);
                resultp.put("type", "new");
                if (createorupdate == 1000) {
                    arraylist.add(lastbeforepos, resultp);
                } else {
                    arraylist.remove(createorupdate);
                    arraylist.add(createorupdate, resultp);
                }

                if (arraylist.size() >= 6) {
                    if (menu1 == null) {
                        return;
                    } else {
                        menu1.findItem(R.id.item_add).setVisible(false);
                    }
                } else {
                    if (menu1 == null) {
                        return;
                    }
                }


                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows the entries of arraylist as grid tiles and keeps the highlighted positions in
     * mSelection, whose keys are positions and whose values are not read.
     */
    public class CustomAdapter extends BaseAdapter {
        LayoutInflater inflater;
        Context context;
        HashMap<String, String> resultp = new HashMap<String, String>();
        ArrayList<HashMap<String, String>> data;
        private ArrayList<HashMap<String, String>> originalData = null;

        private HashMap<Integer, Boolean> mSelection = new HashMap<Integer, Boolean>();

        public CustomAdapter(Activity activity, ArrayList<HashMap<String, String>> list1) {
            context = activity;
            // Keeps the list reference; getCount reads it while getView reads the activity's
            // arraylist, which is the same instance here.
            data = list1;
        }

        public Set<Integer> getCurrentCheckedPosition() {
            return mSelection.keySet();
        }

        public int getCount() {
            return data.size();
        }

        /**
         * getItem returns null and getItemId returns 0; callers in this class work by position
         * only.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public void clearSelection() {
            // Replaces the map instead of clearing it and redraws so highlights vanish.
            mSelection = new HashMap<Integer, Boolean>();
            notifyDataSetChanged();
        }

        public void setNewSelection(int position, boolean value) {
            mSelection.put(position, value);
            notifyDataSetChanged();
        }

        public void removeSelection(int position) {
            mSelection.remove(position);
            notifyDataSetChanged();
        }

        public View getView(int position, View Convertview, ViewGroup parent) {
            // Highlighting is applied only to a recycled view; a view inflated on this pass shows
            // no selection colour until it is recycled.
            final View vi = Convertview;

            if (vi != null) {
                vi.setBackgroundColor(Color.TRANSPARENT);
            }

            if (mSelection.get(position) != null && vi != null) {
                vi.setBackgroundColor(Color.parseColor("#54B2CE"));// this is a selected position

            }


            ViewHolder holder;
            if (Convertview == null) {
                inflater = LayoutInflater.from(context);
                Convertview = inflater.inflate(R.layout.for_ticket_gallary, null);
                holder = new ViewHolder();
                holder.gridImage = Convertview.findViewById(R.id.gridimgs);
                Convertview.setTag(holder);
            } else {
                holder = (ViewHolder) Convertview.getTag();
            }

            ImageLoader imgLoader = ImageLoader.getInstance();
            // Loading an empty URI first cancels any pending load tied to this recycled ImageView
            // and blanks it before the real image is requested.
            imgLoader.displayImage("", holder.gridImage);

            String imagepath_set = TicketImagesActivity.this.arraylist.get(position).get("images");

            // The add tile is drawn from a drawable-resource URI and centred without scaling up;
            // photos are stretched with FIT_XY to fill the tile.
            if (TicketImagesActivity.this.arraylist.get(position).get("id").equals("0")) {
                imagepath_set = "drawable://2130837595";
                imgLoader.displayImage(imagepath_set, holder.gridImage);
                holder.gridImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else {
                holder.gridImage.setScaleType(ImageView.ScaleType.FIT_XY);
                imgLoader.displayImage(imagepath_set, holder.gridImage);
            }

            return Convertview;
        }

        /**
         * Caches the tile's ImageView lookup in the view's tag; only gridImage is assigned.
         */
        private class ViewHolder {
            public ImageView image;
            public ImageView gridImage;
        }
    }

    /**
     * Posts the ticket id, the user id and the image list to the gallery service, showing a
     * blocking progress dialog until the call ends.
     */
    private class CallServerData extends AsyncTask<Void, Void, Void> {
        /**
         * Do pre call server setup here
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Showing progress dialog
            pDialog = new ProgressDialog(TicketImagesActivity.this);
            pDialog.setMessage("Please wait...");
            // Not cancelable, so the user cannot dismiss it; only onPostExecute or onPause closes
            // it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Background thread to do server call and get simple or complex data in json
         */

        @Override
        protected Void doInBackground(Void... arg0) {
            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(10);
            List<NameValuePair> filevaluePairs = new ArrayList<NameValuePair>(3);


            nameValuePairs.add(new BasicNameValuePair("id", ticketid));
            nameValuePairs.add(new BasicNameValuePair("userid", Constants.userid));

            StringBuilder builder = new StringBuilder();
            // Sorts each entry into a file part, a relative path, or nothing.
            for (int j = 0; j < arraylist.size(); j++) {

                String pathofimg = arraylist.get(j).get("images");
                String m_type = arraylist.get(j).get("type");

         /*
                 * adding local image files
                 */
                if (pathofimg.startsWith("file://")) {
                    filevaluePairs.add(new BasicNameValuePair("images" + j, arraylist.get(j).get("images").substring(7)));
                }

                // == compares references, so this matches only when both names hold the very same
                // String object. The add tile's "add" value falls through every branch and is not
                // sent.
                if (picturePath == pathofimg) {
                    filevaluePairs.add(new BasicNameValuePair("images" + j, arraylist.get(j).get("images").substring(7)));
                } else if (pathofimg.startsWith("drawable://")) {

                }
                // live images are sent as server-relative paths
                else if (m_type.equals("live")) {
                    // Drops the service's base address and joins the paths with a trailing comma,
                    // e.g. "a.jpg,b.jpg,".
                    String relativePath = pathofimg.replace("https://helpdesk.service.example", "");
                    builder.append(relativePath).append(",");
                }
            }
            nameValuePairs.add(new BasicNameValuePair("images", builder.toString()));

    /* added to send files to server */
            if (filevaluePairs.size() > 0) {
                jsonStr = sh.makeServiceCall("https://helpdesk.service.example/WebService/Update_ticket_gallery", ServiceHandler.MULTIPART, nameValuePairs, filevaluePairs);
            } else {
                jsonStr = sh.makeServiceCall("https://helpdesk.service.example/WebService/Update_ticket_gallery", ServiceHandler.POST, nameValuePairs);
            }

            Log.d("Response: ", " > " + jsonStr);
            if (jsonStr != null) {
                try {

                    // The response is only checked for being a JSON object; any valid object
                    // triggers the success alert, whatever it holds.
                    jObj1 = new JSONObject(jsonStr);

                    TicketImagesActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LibraryHelper.alertmessage("Success", "Saved successfully", TicketImagesActivity.this);
                        }
                    });

                } catch (JSONException e) {
                    // A parse failure is only logged, and the user sees neither a success alert
                    // nor a toast.
                    Log.e("JSON parser ", "Error parsing data: " + e.toString());
                }

            } else {
                // doInBackground runs off the UI thread, so the toast for a null response is
                // posted to it.
                TicketImagesActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TicketImagesActivity.this, Constants.networkfailuremsg, Toast.LENGTH_LONG).show();
                    }
                });
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }

            return null;
        }

        /**
         * Do post call server data and update required info here
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Closes the progress dialog opened in onPreExecute; the finally block nulls the field
            // even if dismiss throws.
            try {
                // Dismiss the progress dialog
                if (pDialog != null && pDialog.isShowing())
                    pDialog.dismiss();
                pDialog = null;
            } catch (final IllegalArgumentException e) {
                // Handle or log or ignore
            } catch (final Exception e) {
                // Handle or log or ignore
            } finally {
                pDialog = null;
            }
        }
    }

    //Image Loader

    public static void initImageLoader(Context context) {
        // Images are cached in memory, the view is cleared before each load, and each image fades
        // in over 300 ms.
        imageOptions2 = new DisplayImageOptions.Builder()
                .cacheInMemory(true).resetViewBeforeLoading(true).displayer(new FadeInBitmapDisplayer(300)).build();
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        // Thread.MIN_PRIORITY is 1, so loader threads run at priority 3.
        config.threadPriority(Thread.MIN_PRIORITY + 2);
        config.defaultDisplayImageOptions(imageOptions2);
        // Keeps only one decoded size per image URI in the memory cache.
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 50 * 1024 * 1024 = 52,428,800 bytes of disk cache, files named by MD5 of the URI.
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        // LIFO serves the newest requests first, so tiles just scrolled into view load before
        // older queued ones.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs(); // Remove for release app
        ImageLoader.getInstance().init(config.build());
    }

    // Storage Permissions variables
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Request code 1 is shared by the storage and camera requests, and onRequestPermissionsResult
     * handles both under it.
     */
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
}
