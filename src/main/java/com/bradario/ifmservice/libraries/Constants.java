/*
 * Holds the app's shared, mutable state as static fields: screens write values such as the
 * selected category, user details and package data here, and other screens read them later.
 * Related groups sit in nested static classes for user, property, expert-advice and droner data.
 * The class also holds the fixed web service base addresses and the shared preferences file name.
 * Values last only as long as the process and start again from their initializers on each new
 * process. No field is synchronized, so each value is whatever the last writer stored.
 */
package com.bradario.ifmservice.libraries;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Constants {

    // Variables
    public static String userid = "";
    /**
     * Flag kept as the string "0", not a boolean, so readers compare text.
     */
    public static String is_ykmember = "0";
    public static String catid = "";
    public static String generalproid = "";
    public static String propertyid = "";
    public static String property_count = "";
    /**
     * Unlike most String fields here, this one and the next start as null rather than "", so
     * calling equals on them before they are assigned throws.
     */
    public static String selectpakids;
    public static String selectpakids1;
    public static String withoutcatid_social = "";
    public static String aftercatid = "";
    public static String fromregforaddpro = "";
    public static String propertypackage = "0";
    public static String categorycount = "";
    /**
     * Null until assigned, so unboxing it before then throws NullPointerException.
     */
    public static Integer ckcount;

    //YK purpose variables
    public static JSONArray fselectpackage = new JSONArray();
    public static JSONArray fselectpackagecount = new JSONArray();
    /**
     * The category screen treats the value "yes" as a limited category; any other value means no
     * limit.
     */
    public static JSONArray fselectpackagelimit = new JSONArray();
    public static JSONObject fselectjsonpackage = new JSONObject();
    public static JSONArray featurearraycatarr = new JSONArray();
    public static Double selectamt = 0.0;
    public static String catidadditional = "",back_affter_finish_activity="";
    public static String is_ykticket = "";
    public static String is_ykproperty = "";

    // For Expert Advice Data
    public static class ExpertAdvice{

        public static String ids = "";
        public static String expert_title = "";
        public static String expert_date = "";
        public static String expert_content = "";
        public static String expert_image = "";
    }

    // For User Data

    public static String PREF_NAME="IFMaPP";

    /**
     * Profile fields of the signed-in user, shared across screens through static access.
     */
    public static class user {
        public static String name = "";
        public static String photo = "";
        public static String last_name = "";
        public static String email = "";
        public static String mobile = "";
        public static Boolean isprofilechanged = false;
        public static String profilechangedval = "";

    }
    // Constants
    public static final String websiteurl = "https://www.servicedesk.example/webservice.php";
    public static final String url = "https://helpdesk.servicedesk.example/WebService/";
    public static final String ykcurl = "https://helpdesk.servicedesk.example/YKWebService/";
    public static final String imgurl = "https://helpdesk.servicedesk.example";
    /**
     * Built from imgurl when the class initializes, so it always shares imgurl's host.
     */
    public static final String payurl = imgurl + "/EBenefitPayment/";
    /**
     * Request code for camera results, kept distinct from any other request code used in the same
     * activity.
     */
    public static final int REQUEST_CAMERA = 1;

    // configurations
    public static class Config {
        public static final boolean DEVELOPER_MODE = false;
    }

    // Variables

    public static String access = "";
    public static String packages = "";
    public static String book_package_skip;
    /**
     * User-facing text; the category screen shows networkfailuremsg in a toast when no connection
     * is available.
     */
    public static String serverfailuremsg = "Couldn't get any data try again later";
    public static String userinfoflag = "";
    public static String listflag = "";
    public static String dronerlistflag = "";
    public static String dronerflag = "";
    public static String accountflag = "";
    public static String accountexist = "";
    public static String networkfailuremsg = "No Internet Connection";
    public static String isadmin = "";
    public static String usertype = "";
    public static String deleteditem = "";
    /**
     * Held as a mutable String rather than a final constant, so any screen can overwrite it.
     */
    public static String UUID = "2443";
    public static String packagenames;
    public static String clubinfo = "";
    public static String dronerdetail = "";

    public static class prodata {
        public static String ap_type = "";
        public static String ap_prop_name = "";
        public static String ap_address = "";
        public static String ap_mobile = "";
        public static String ap_no_of_rooms = "";
        public static String ap_prop_location = "";
        public static String ap_name = "";
        public static String ap_amenities = "";
        public static String ap_useremailcon = "";
        public static String building_no = "";
        public static String road_no = "";
        public static String block_no = "";
        public static String area = "";
        public static String lat = "";
        public static String lng = "";
    }

    public static class adddroner {
        public static String aptype = "";
        public static String type = "";
        public static String speed = "";
        public static String speedunit = "";
        public static String photo = "";
        public static String photounit = "";
        public static String price = "";
        public static String description = "";
        public static String feature = "";
    }


    /**
     * Null until a screen assigns a list, so callers must assign before iterating.
     */
    public static ArrayList<HashMap<String, String>> atta_arraylist;

    public static ArrayList<HashMap<String, String>> atta_user_arraylist;
    public static ArrayList<HashMap<String, String>> atta_super_arraylist;

    public static Boolean reg = false;
    public static Boolean afterreg = false;
    public static String otherproblem = "";
    public static String propertypay_amount;
    public static String update_amount;
    public static String update_prop_id;
    public static String packagetype = "";
    public static String update_packagetype;
    public static String saveproperty = "";
    public static String update_planid = "";
    public static String payment_history_count = "0";
    public static String packagesall = "";
    public static String allpackages;
    public static String qacceptandreject;
    public static boolean showhide = true;

    //Images
    public static ArrayList<HashMap<String, String>> ticketimages;

    /**
     * The private constructor stops instantiation, so every member is used through the class name.
     */
    private Constants() {
        // Suppress default constructor for noninstantiability
    }
    public static String forpackage = "";

}
