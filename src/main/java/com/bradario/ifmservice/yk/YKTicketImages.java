/*
 * Lets the user build a grid of ticket images that starts with one "add" tile (id "0"), then adds
 * photos taken with the camera or picked from the gallery. One list of string maps, arraylist,
 * holds the entries, each with "id", "images" (a URI string) and "type". The grid adapter, the
 * multi-select delete mode, onActivityResult and the upload task all read or change that same
 * list. Skip and Save put the list into Constants.ticketimages and open the ticket create menu. A
 * background task can post the list to a web service, sending local files as multipart parts and
 * "live" entries as one comma-joined field.
 */
package com.bradario.ifmservice.yk;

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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bradario.ifmservice.R;
import com.bradario.ifmservice.TicketCreatemenu;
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

public class YKTicketImages extends AppCompatActivity {

    /**
     * Created by the upload task's onPreExecute and dismissed in onPause or onPostExecute, which
     * both set it back to null.
     */
    private ProgressDialog pDialog;
    /**
     * Sent as the "id" form field by the upload task.
     */
    String ticketid = "";
    private String shopid;
    /**
     * Backing list for the grid; the adapter's getView reads this field directly rather than its
     * own data copy of the reference.
     */
    ArrayList<HashMap<String, String>> arraylist;
    GridView my_listview;
    CustomAdapter adapter;
    Button skip, save;
    private String jsonStr;
    public JSONObject jObj1;
    public JSONArray curr1;
    String requesttype;
    private static DisplayImageOptions imageOptions2;
    String images = "";
    /**
     * Builds up the comma-terminated ids of deleted entries, highest position first; it is
     * appended to and not cleared in this class.
     */
    public String str = "";
    /**
     * Options menu captured in onCreateOptionsMenu; null until then, and each check on it returns
     * early while it is null.
     */
    Menu menu1;
    String dr;
    /**
     * Grid positions currently checked in the action mode; cleared whenever the mode is destroyed
     * or a delete finishes.
     */
    ArrayList<Integer> pos = new ArrayList<>();
    /**
     * 1000 means "insert a new entry"; onActivityResult treats any other value as the index of an
     * entry to replace.
     */
    int createorupdate = 1000;
    /**
     * Absolute file path of the last captured or picked image; the upload task compares it with
     * each entry's images value.
     */
    String picturePath;
    /**
     * First visible grid position, recorded after a delete.
     */
    int currentPosition;
    /**
     * One request code serves both the storage and the camera permission requests, so
     * onRequestPermissionsResult handles them the same way.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Index at which onActivityResult inserts a new image; an item click sets it to size - 1, so
     * the new entry lands just ahead of the last entry.
     */
    private int lastbeforepos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_images);
        // Missing preference gives -1, which is stored as the string "-1" in Constants.userid and
        // later sent with the upload.
        SharedPreferences prefs = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
        int userid = prefs.getInt("userid", -1);
        Constants.userid = String.valueOf(userid);
        setTitle("ADD IMAGES");
        // permitAll lets disk and network work run on the main thread without StrictMode
        // penalties.
        StrictMode.ThreadPolicy policy =
                new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        arraylist = new ArrayList<HashMap<String, String>>();

        // The tile's id "0" is the marker that getView, the click handler and the selection
        // listener test to tell it apart from real images.
        HashMap<String, String> placeholder = new HashMap<>();
        placeholder.put("id", "0");
        placeholder.put("images", "add");
        placeholder.put("type", "new");
        arraylist.add(placeholder);


        // The ImageLoader singleton must be initialised before the adapter's getView calls
        // displayImage on it.
        initImageLoader(this);
        skip = findViewById(R.id.skip);
        save = findViewById(R.id.save);
        View list_empty = findViewById(R.id.list_empty);
        my_listview = findViewById(R.id.ticket_image_grid);
        adapter = new CustomAdapter(YKTicketImages.this, arraylist);
        // Modal multiple choice: a long press starts a contextual action bar, and later taps
        // toggle items until the mode ends.
        my_listview.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
        my_listview.setMultiChoiceModeListener(new GridView.MultiChoiceModeListener() {
            // Count of checked image entries; it drives the action bar title and which actions
            // onPrepareActionMode shows.
            private int nr = 0;

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {

                // Inflate the menu for the CAB
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.ticket_gallary_menu, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

                // Delete is made visible only when exactly one entry is checked; otherwise add,
                // skip and save are hidden and delete keeps its inflated state.
                if (nr == 1) {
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
            public boolean onActionItemClicked(final ActionMode mode1, MenuItem item) {

                        switch (item.getItemId()) {

                            // Adding from the action bar resets the selection state through
                            // onDestroyActionMode before finishing the mode, and createorupdate
                            // 1000 makes the result an insert.
                            case R.id.item_add:
                                createorupdate = 1000;
                                selectImage();
                                onDestroyActionMode(mode1);
                                mode1.finish();
                                break;

                            case R.id.item_delete:

                                String msg = "Do you really want to delete selected item(s)?";
                                AlertDialog.Builder dialog1 = new AlertDialog.Builder(
                                        YKTicketImages.this)
                                        .setTitle("Ticket Gallary")
                                        .setMessage(msg)
                                        .setIcon(
                                                android.R.drawable.ic_dialog_alert)
                                        .setPositiveButton(
                                                "Yes",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int whichButton) {

                                                        // Ids are read before any removal, because the
                                                        // positions in pos refer to the list as it was
                                                        // before the delete.
                                                        requesttype = "delete";
                                                        int index = 0;
                                                        int pos1 = 0;
                                                        Iterator<HashMap<String, String>> itr = arraylist
                                                                .iterator();
                                                        // Sorting ascending lets one forward iterator pass
                                                        // match positions in order; for pos [3, 1], sorted
                                                        // to [1, 3], the pass removes the elements at
                                                        // original indexes 1 and 3.
                                                        Collections.sort(pos);
                                                        // collect the ids of the selected items, last position first
                                                        for (int i = pos.size() - 1; i >= 0; i--) {
                                                            int tobeseleted = pos.get(i);
                                                            str = str
                                                                    + arraylist.get(tobeseleted).get("id")
                                                                    + ",";
                                                        }
                                                        // remove the selected positions (sorted ascending) from the list
                                                        while (itr.hasNext()) {
                                                            itr.next();
                                                            if (pos1 < pos.size()) {
                                                                if (pos.get(pos1) == index) {
                                                                    itr.remove();
                                                                    pos1++;
                                                                }
                                                            } else {
                                                                break;
                                                            }

                                                            index++;
                                                        }
                                                        currentPosition = my_listview
                                                                .getFirstVisiblePosition();
                                                        // Resets the selection count, highlight map and
                                                        // positions so the next action mode starts empty,
                                                        // then redraws the grid and closes the action bar.
                                                        nr = 0;
                                                        adapter.clearSelection();
                                                        pos.clear();
                                                        adapter.notifyDataSetChanged();
                                                        mode1.finish();
                                                    }

                                                }).setNegativeButton("No", null);

                                dialog1.show();
                                break;
                        }
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                nr = 0;
                adapter.clearSelection();
                pos.clear();
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode,
                                                  final int position, long id, boolean checked) {
                // Checking the tile with nothing else selected ends the mode; checking it
                // alongside other items is ignored, so the tile never enters pos or the highlight
                // map.
                String idL = arraylist.get(position).get("id");
                if (idL.equals("0") && pos.size() == 0) {
                    mode.finish();
                } else if (idL.equals("0")) {

                } else {
                    if (checked) {
                        nr++;
                        pos.add(position);
                        adapter.setNewSelection(position, checked);
                    } else {
                        nr--;
                        // Casting to Integer makes remove work by value; without it the int would
                        // be taken as a list index.
                        pos.remove((Integer) position);
                        adapter.removeSelection(position);
                    }
                    // Unchecking the last item closes the action bar.
                    if (nr == 0) {
                        mode.finish();
                    }
                    // Six entries means five images plus the tile, so the add item is hidden;
                    // while menu1 is null the method returns before updating the title.
                    if (arraylist.size() >= 6) {

                        if (menu1 == null) {
                            return;
                        }
                        menu1.findItem(R.id.item_add).setVisible(false);
                    } else {

                        if (menu1 == null) {
                            return;
                        }

                    }

                    mode.setTitle(nr + " rows selected!"); // title of the CAB
                    // invalidate makes onPrepareActionMode run again, so the visible actions
                    // follow the new count.
                    mode.invalidate();

                }

            }

        });
        android.widget.AdapterView.OnItemClickListener itemClickListener = new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final android.widget.AdapterView<?> parent, View view, final int position,
                                    long id) {
                //add new
                final String idLong = arraylist.get(position).get("id");
                // With [img, img, tile], size 3 gives 2, so a new image is inserted at index 2 and
                // the tile moves to index 3; with only the tile, it gives 0.
                lastbeforepos = arraylist.size() - 1;
                if (idLong.equals("0")) {
                    createorupdate = 1000;
                    selectImage();
                }
                // Every tap, including one on the tile, also asks for a context menu on the tapped
                // view.
                YKTicketImages.this.openContextMenu(view);
            }

        };
        my_listview.setOnItemClickListener(itemClickListener);

        my_listview.setAdapter(adapter);
        my_listview.setEmptyView(list_empty);

        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the same list object, tile included, to the next screen through the
                // shared Constants field.
                Constants.ticketimages = arraylist;
                Intent i1 = new Intent(YKTicketImages.this, YKTicketCreatemenu.class);
                startActivity(i1);
            }
        });
        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Constants.ticketimages = arraylist;
                requesttype = "update";
                // More than one entry means at least one image besides the tile.
                if (arraylist.size() > 1) {
                    Intent i = new Intent(YKTicketImages.this, YKTicketCreatemenu.class);
                    startActivity(i);

                } else {
                    Toast.makeText(YKTicketImages.this, "Please add Images to Save or Skip to next screen", Toast.LENGTH_LONG).show();
                }


            }
        });
    }

    /**
     * Draws each entry as an image cell and tracks highlighted positions; positions are the only
     * identity used, since getItem returns null and getItemId 0.
     */
    public class CustomAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        ArrayList<HashMap<String, String>> data;
        HashMap<String, String> resultp = new HashMap<String, String>();
        private ArrayList<HashMap<String, String>> orginalData = null;
        /**
         * Keys are grid positions of highlighted cells; the value is not read, only whether the
         * key is present.
         */
        private HashMap<Integer, Boolean> mSelection = new HashMap<Integer, Boolean>();

        public CustomAdapter(Activity context,
                             ArrayList<HashMap<String, String>> arraylist) {
            this.context = context;
            data = arraylist;
        }

        /**
         * Returns the live key view of the selection map, not a copy.
         */
        public Set<Integer> getCurrentCheckedPosition() {
            return mSelection.keySet();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {

            return null;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        /**
         * Replaces the map rather than clearing it, then redraws so every highlight disappears.
         */
        public void clearSelection() {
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;

            // Recycled views are reset to transparent and then coloured if their position is
            // selected; a view inflated on this pass gets no highlight until the next redraw.
            if (vi != null) {
                vi.setBackgroundColor(Color.TRANSPARENT); // unselected
            }
            if (mSelection.get(position) != null && vi != null) {

                vi.setBackgroundColor(Color.parseColor("#54B2CE"));// selected position
            }
            if (vi == null) {
                inflater = LayoutInflater.from(context);
                vi = inflater.inflate(R.layout.for_ticket_gallary, null);
                ViewHolder holder = new ViewHolder();

                holder.dp = vi.findViewById(R.id.gridimgs);
                vi.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) vi.getTag();
            ImageLoader.getInstance().displayImage("", holder.dp);
            String target = arraylist.get(position).get("images");
            String idL = arraylist.get(position).get("id");
            String uri = "";
            // The tile is drawn from a drawable URI, centred without stretching; real images are
            // stretched to fill the cell.
            if (idL.equals("0")) {
                //add new image btn
                uri = "drawable://2130837616";
                holder.dp.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                ImageLoader.getInstance().displayImage(uri, holder.dp);
            } else {
                holder.dp.setScaleType(ImageView.ScaleType.FIT_XY);
                ImageLoader.getInstance().displayImage(target, holder.dp);
            }
            return vi;
        }

        /**
         * Only dp is set and used; image is never assigned.
         */
        private class ViewHolder {
            public ImageView image;
            public ImageView dp;
        }
    }

    /**
     * Stores the menu for later visibility changes and hides all four items at the start.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.ticket_gallary_menu, menu);
        menu1 = menu;
        menu.findItem(R.id.item_add).setVisible(false);
        menu.findItem(R.id.item_save).setVisible(false);
        menu.findItem(R.id.item_skip).setVisible(false);
        menu.findItem(R.id.item_delete).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        boolean retValue;
        switch (item.getItemId()) {
            case R.id.item_add:
                createorupdate = 1000;
                selectImage();
                retValue = true;
                break;
            // Same checks as the Save button, but this path opens TicketCreatemenu rather than
            // YKTicketCreatemenu.
            case R.id.item_save:
                Constants.ticketimages = arraylist;
                requesttype = "update";
                if (arraylist.size() > 1) {
                    Intent i = new Intent(YKTicketImages.this, TicketCreatemenu.class);
                    startActivity(i);

                } else {
                    Toast.makeText(YKTicketImages.this, "Please add Images to Save or Skip to next screen", Toast.LENGTH_LONG).show();
                }
                retValue = true;
                break;
            case R.id.item_skip:
                Constants.ticketimages = arraylist;
                Intent i1 = new Intent(YKTicketImages.this, TicketCreatemenu.class);
                startActivity(i1);
                retValue = true;
                break;
            // Delete in the options menu only consumes the click; deleting happens through the
            // action bar.
            case R.id.item_delete:
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing before pause keeps the dialog from outliving the activity window; any
        // exception from dismiss is swallowed, and finally nulls the field either way.
        try {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            pDialog = null;
        } catch (IllegalArgumentException ie) {

        } catch (Exception e) {

        } finally {
            pDialog = null;
        }
    }

    /**
     * Shows a three-choice dialog; the camera result returns with Constants.REQUEST_CAMERA and the
     * gallery result with request code 2.
     */
    private void selectImage() {

        final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(YKTicketImages.this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                int writePermission = ActivityCompat.checkSelfPermission(YKTicketImages.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int readPermission = ActivityCompat.checkSelfPermission(YKTicketImages.this, Manifest.permission.READ_EXTERNAL_STORAGE);

                // Storage permission is only requested here; the chosen action still goes ahead in
                // the same click without waiting for the answer.
                if (writePermission != PackageManager.PERMISSION_GRANTED || readPermission != PackageManager.PERMISSION_GRANTED) {
                    // We don't have permission so prompt the user
                    ActivityCompat.requestPermissions(
                            YKTicketImages.this,
                            PERMISSIONS_STORAGE,
                            REQUEST_EXTERNAL_STORAGE
                    );
                }
                if (items[item].equals("Take Photo")) {
                    // Without camera permission the capture intent is not started; the user has to
                    // pick "Take Photo" again after granting it.
                    if (ActivityCompat.checkSelfPermission(YKTicketImages.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(YKTicketImages.this, new String[]{Manifest.permission.CAMERA}, REQUEST_EXTERNAL_STORAGE);
                    } else {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Request code REQUEST_CAMERA is the camera and 2 is the gallery.
                        startActivityForResult(intent, Constants.REQUEST_CAMERA);
                    }
                } else if (items[item].equals("Choose from Library")) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 2);
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked, so with both storage permissions it reflects the read
        // permission alone.
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Toast.makeText(getApplicationContext(),
                            "Permission granted",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == Constants.REQUEST_CAMERA) {
                // camera thumbnail: write it to external storage as a JPEG
                Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
                File destination = new File(Environment.getExternalStorageDirectory(),
                        System.currentTimeMillis() + ".jpg");
                FileOutputStream fo;
                try {
                    destination.createNewFile();
                    fo = new FileOutputStream(destination);
                    fo.write(bytes.toByteArray());
                    fo.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                picturePath = destination + "";
                String decodedImgUri = Uri.fromFile(new File(picturePath)).toString();


                HashMap<String, String> map1 = new HashMap<>();
                // Id "1000" and type "new" mark an entry as a local image not yet on the server;
                // the upload task sends such entries as files.
                map1.put("id", "1000");
                map1.put("images", decodedImgUri);
                map1.put("type", "new");
                // With createorupdate 1000 the entry is inserted at lastbeforepos; any other value
                // replaces the entry at that index.
                if (createorupdate == 1000) {
                    arraylist.add(lastbeforepos, map1);
                } else {
                    arraylist.remove(createorupdate);
                    arraylist.add(createorupdate, map1);
                }
                // With six or more entries the add menu item is hidden; if menu1 is still null the
                // method returns before notifyDataSetChanged.
                if (arraylist.size() >= 6) {
                    if (menu1 == null) {
                        return;
                    }
                    menu1.findItem(R.id.item_add).setVisible(false);
                } else {
                    if (menu1 == null) {
                        return;
                    }
                }
                adapter.notifyDataSetChanged();
            } else if (requestCode == 2) {
                Uri selectedImage = data.getData();
                // Looks up the MediaStore DATA column to turn the content URI into a file path,
                // reading only the first row of the cursor.
                String[] filePath = {MediaStore.Images.Media.DATA};
                Cursor c = getContentResolver().query(selectedImage, filePath, null, null, null);
                c.moveToFirst();
                int columnIndex = c.getColumnIndex(filePath[0]);
                picturePath = c.getString(columnIndex);
                c.close();
                String decodedImgUri = Uri.fromFile(new File(picturePath)).toString();
                String decoded = Uri.decode(decodedImgUri);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("id", "1000");
                map.put("images", decoded);
                map.put("type", "new");
                if (createorupdate == 1000) {
                    arraylist.add(lastbeforepos, map);
                } else {
                    arraylist.remove(createorupdate);
                    arraylist.add(createorupdate, map);
                }
                if (arraylist.size() >= 6) {
                    if (menu1 == null) {
                        return;
                    }
                    menu1.findItem(R.id.item_add).setVisible(false);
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
     * Static and global: it sets up the shared ImageLoader singleton used by every getView call.
     */
    public static void initImageLoader(Context context) {
        // Images are cached in memory, the view is cleared before each load, and a 300 ms fade-in
        // plays when an image appears.
        imageOptions2 = new DisplayImageOptions.Builder().cacheInMemory(true).resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(300)).build();
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        // NORM_PRIORITY - 2 gives the loader threads priority 3, below normal UI work.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.defaultDisplayImageOptions(imageOptions2);
        // Only one decoded size of each image is kept in memory; disk cache files are named by MD5
        // and capped at 50 MiB.
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 Mb
        // LIFO loads the most recently requested images first, which suits fast grid scrolling.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        ImageLoader.getInstance().init(config.build());
    }

    /**
     * Posts the ticket's image list to the gallery update service behind a progress dialog that
     * cannot be cancelled.
     */
    private class CallServerData extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(YKTicketImages.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(10);
            List<NameValuePair> filevaluePairs = new ArrayList<NameValuePair>(3);
            nameValuePairs.add(new BasicNameValuePair("id", ticketid));
            nameValuePairs.add(new BasicNameValuePair("userid", Constants.userid));
            StringBuilder builder = new StringBuilder();
            for (int j = 0; j < arraylist.size(); j++) {
                String pathofimg = arraylist.get(j).get("images");
                String m_type = arraylist.get(j).get("type");
                if (pathofimg.startsWith("file://")) {
                    filevaluePairs.add(new BasicNameValuePair("images"
                            + j, arraylist.get(j).get("images").substring(7)));
                }
                if (picturePath == pathofimg) {
                    filevaluePairs.add(new BasicNameValuePair("images"
                            + j, arraylist.get(j).get("images").substring(7)));
                } else {
                    // The tile's drawable URI is skipped, and "new" entries that are not files add
                    // nothing to the comma list.
                    if (!pathofimg.startsWith("drawable://")) {
                        if (m_type.equals("live")) {
                            String pathi = pathofimg.replace("https://support.example", "");
                            builder.append(pathi).append(",");
                        } else {

                        }
                    }
                }
            }
            nameValuePairs.add(new BasicNameValuePair("images", builder
                    .toString()));
            // Multipart is used only when there is at least one file part; otherwise the fields go
            // as a plain POST.
            if (filevaluePairs.size() > 0) {
                jsonStr = sh.makeServiceCall("https://support.example/WebService/Update_ticket_gallery",
                        ServiceHandler.MULTIPART, nameValuePairs,
                        filevaluePairs);
            } else {
                jsonStr = sh.makeServiceCall("https://support.example/WebService/Update_ticket_gallery",
                        ServiceHandler.POST, nameValuePairs);
            }
            Log.d("Response: ", " > " + jsonStr);
            if (jsonStr != null) {
                try {
                    // The response is parsed only to confirm it is valid JSON; any object that
                    // parses shows the success alert on the UI thread.
                    jObj1 = new JSONObject(jsonStr);
                    YKTicketImages.this.runOnUiThread(new Runnable() {
                        public void run() {
                            LibraryHelper.alertmessage("Success", "Saved successfully", YKTicketImages.this);
                        }
                    });
                } catch (JSONException e) {
                    Log.e("JSON parser ", "Error parsing data: " + e.toString());
                }
            } else {
                YKTicketImages.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(
                                YKTicketImages.this,
                                Constants.networkfailuremsg,
                                Toast.LENGTH_LONG).show();
                    }
                });
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
            return null;
        }

        /**
         * Dismisses the dialog the same way onPause does, swallowing dismiss errors and nulling
         * the field.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismiss the progress dialog
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                pDialog = null;
            } catch (IllegalArgumentException ie) {

            } catch (Exception e) {

            } finally {
                pDialog = null;
            }
        }
    }


}
