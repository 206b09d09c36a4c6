/*
 * Caches server-supplied ad settings, promoted apps, placement mappings and multi-app entries in a
 * local SQLite database of four tables. Each save method copies named keys from a JSONObject into
 * ContentValues and upserts: it updates rows matching a key column and inserts only when no row
 * changed. The read methods run a query and map the cursor into AdSettings, AppItem or Placement
 * beans, returning null when nothing matches. Each save and read method opens the database through
 * the helper and closes it before returning normally, so no connection is held between calls.
 */
package ads.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AdDatabase extends SQLiteOpenHelper {
    /**
     * The file name and version together select the on-disk schema; raising DATABASE_VERSION makes
     * the helper call onUpgrade on existing installs, which discards every cached row.
     */
    private static final String DATABASE_NAME = "custom_ad_v6.db";
    private static final int DATABASE_VERSION = 6;

    public AdDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file is first created, so a column added here reaches existing
     * installs only after a version bump sends them through onUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // No table declares a primary key or unique constraint, so one row per key is kept only by
        // the update-then-insert pattern in the save methods. BOOLEAN columns hold the 1 or 0
        // integers SQLite stores for Java booleans. ads_id must stay the first column because
        // getAdConfig reads it by index 0.
        String adv_master_table = "CREATE TABLE IF NOT EXISTS adv_master(" +
                "  ads_id INTEGER ," +
                "  active_admob BOOLEAN," +
                "  active_fb BOOLEAN," +
                "  active_startapp BOOLEAN," +
                "  admob_app_id TEXT," +
                "  is_admob_banner BOOLEAN , is_admob_inter BOOLEAN, is_admob_mrect BOOLEAN , is_admob_rewarded BOOLEAN , is_fb_banner BOOLEAN, is_fb_inter BOOLEAN, is_fb_mrect BOOLEAN, is_fb_native BOOLEAN, is_fb_hr_native BOOLEAN, startapp_pub_id TEXT, startapp_app_id TEXT, return_ads BOOLEAN, auto_inter BOOLEAN, splash_ads BOOLEAN, is_startapp_banner BOOLEAN, is_startapp_inter BOOLEAN, is_startapp_mrect BOOLEAN, is_startapp_native BOOLEAN, tiny_url TEXT, auto_time INTEGER, failed_request INTEGER, my_update_time TEXT, is_admob_native BOOLEAN   )";
        db.execSQL(adv_master_table);
        // Column order matters: getAllApps reads apps_id, app_image, app_url and app_name by
        // positions 0 to 3.
        String app_master_table = "CREATE TABLE IF NOT EXISTS app_master(" +
                "  apps_id INTEGER ," +
                "  app_image TEXT," +
                "  app_url TEXT," +
                "  app_name TEXT " +
                " )";
        db.execSQL(app_master_table);

        // findPlacement reads placement_name at index 0 and placement_id at index 1, so this order
        // must hold.
        String placement_master_table = "CREATE TABLE IF NOT EXISTS placement_master(" +
                "  placement_name TEXT ," +
                "  placement_id TEXT " +
                "  )";
        db.execSQL(placement_master_table);

        String multi_apps_master_table = "CREATE TABLE IF NOT EXISTS multi_apps_master(" +
                "  multi_apps_id INTEGER ," +
                "  app_name TEXT," +
                "  app_package TEXT," +
                "  app_icon TEXT, is_trending BOOLEAN, is_enable BOOLEAN, is_delete BOOLEAN " +
                " )";
        db.execSQL(multi_apps_master_table);
    }

    /**
     * Drops all four tables and rebuilds the current schema whatever oldVersion and newVersion
     * are; no data migrates, so the getters return null until the next save.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS adv_master");
        db.execSQL("DROP TABLE IF EXISTS app_master");
        db.execSQL("DROP TABLE IF EXISTS placement_master");
        db.execSQL("DROP TABLE IF EXISTS multi_apps_master");
        onCreate(db);
    }

    /**
     * Stores the configuration as the single row with ads_id 1 and stamps it with the caller's
     * update_time. Each key read below must be present in adsItems with a usable type.
     */
    public void saveAdConfig(JSONObject adsItems, String update_time) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // A missing or mistyped key is printed and execution still falls through to the write with
        // only the values put before it. Example: if is_fb_banner is absent, ads_id through
        // is_admob_rewarded are written, an existing row keeps its other columns, including the
        // old my_update_time, and a new row gets null for them.
        try {
            values.put("ads_id", 1);
            values.put("active_admob", adsItems.getBoolean("active_admob"));
            values.put("active_fb", adsItems.getBoolean("active_fb"));
            values.put("active_startapp", adsItems.getBoolean("active_startapp"));
            values.put("admob_app_id", adsItems.getString("admob_app_id"));
            values.put("is_admob_banner", adsItems.getBoolean("is_admob_banner"));
            values.put("is_admob_inter", adsItems.getBoolean("is_admob_inter"));
            values.put("is_admob_mrect", adsItems.getBoolean("is_admob_mrect"));
            values.put("is_admob_native", adsItems.getBoolean("is_admob_native"));
            values.put("is_admob_rewarded", adsItems.getBoolean("is_admob_rewarded"));
            values.put("is_fb_banner", adsItems.getBoolean("is_fb_banner"));
            values.put("is_fb_inter", adsItems.getBoolean("is_fb_inter"));
            values.put("is_fb_mrect", adsItems.getBoolean("is_fb_mrect"));
            values.put("is_fb_native", adsItems.getBoolean("is_fb_native"));
            values.put("is_fb_hr_native", adsItems.getBoolean("is_fb_hr_native"));
            values.put("startapp_pub_id", adsItems.getString("startapp_pub_id"));
            values.put("startapp_app_id", adsItems.getString("startapp_app_id"));
            values.put("return_ads", adsItems.getBoolean("return_ads"));
            values.put("auto_inter", adsItems.getBoolean("auto_inter"));
            values.put("splash_ads", adsItems.getBoolean("splash_ads"));

            values.put("is_startapp_banner", adsItems.getBoolean("is_startapp_banner"));
            values.put("is_startapp_inter", adsItems.getBoolean("is_startapp_inter"));
            values.put("is_startapp_mrect", adsItems.getBoolean("is_startapp_mrect"));
            values.put("is_startapp_native", adsItems.getBoolean("is_startapp_native"));

            values.put("tiny_url", adsItems.getString("tiny_url"));
            values.put("auto_time", adsItems.getInt("auto_time"));
            values.put("failed_request", adsItems.getInt("failed_request"));
            values.put("my_update_time", update_time);


        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // update returns the number of rows changed, so 0 means there is no ads_id 1 row yet and
        // the insert creates it; later calls overwrite that row in place.
        int upd = db.update("adv_master", values, "ads_id=?", new String[]{String.valueOf(1)});
        if (upd == 0) {
            db.insert("adv_master", null, values);
        }
        if (db != null) {
            db.close();
        }
    }

    /**
     * Reads back the row written by saveAdConfig; LIMIT 1 makes the do/while body run once.
     * Booleans come back as integers and are turned into flags with > 0.
     */
    public AdSettings getAdConfig() {
        AdSettings mBean = new AdSettings();
        String ques = "SELECT  * FROM adv_master LIMIT 1 ;";
        SQLiteDatabase database = this.getWritableDatabase();
        if (database != null) {
            Cursor cursor = database.rawQuery(ques, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Index 0 is ads_id by the CREATE order; every other column is looked up by
                    // name, so its position does not matter.
                    mBean.setAdsId(Integer.parseInt(cursor.getString(0)));
                    mBean.setActiveAdmob(cursor.getInt(cursor.getColumnIndex("active_admob")) > 0);
                    mBean.setActiveFb(cursor.getInt(cursor.getColumnIndex("active_fb")) > 0);
                    mBean.setActiveStartapp(cursor.getInt(cursor.getColumnIndex("active_startapp")) > 0);
                    mBean.setAdmobAppId(cursor.getString(cursor.getColumnIndex("admob_app_id")));
                    mBean.setIsAdmobBanner(cursor.getInt(cursor.getColumnIndex("is_admob_banner")) > 0);
                    mBean.setIsAdmobInter(cursor.getInt(cursor.getColumnIndex("is_admob_inter")) > 0);
                    mBean.setIsAdmobMrect(cursor.getInt(cursor.getColumnIndex("is_admob_mrect")) > 0);
                    mBean.setIsAdmobRewarded(cursor.getInt(cursor.getColumnIndex("is_admob_rewarded")) > 0);
                    mBean.setIsFbBanner(cursor.getInt(cursor.getColumnIndex("is_fb_banner")) > 0);
                    mBean.setIsFbInter(cursor.getInt(cursor.getColumnIndex("is_fb_inter")) > 0);
                    mBean.setIsFbMrect(cursor.getInt(cursor.getColumnIndex("is_fb_mrect")) > 0);
                    mBean.setIsFbNative(cursor.getInt(cursor.getColumnIndex("is_fb_native")) > 0);
                    mBean.setIsFbHrNative((cursor.getInt(cursor.getColumnIndex("is_fb_hr_native")) > 0));
                    mBean.setStartappPubId(cursor.getString(cursor.getColumnIndex("startapp_pub_id")));
                    mBean.setStartappAppId(cursor.getString(cursor.getColumnIndex("startapp_app_id")));
                    mBean.setReturnAds((cursor.getInt(cursor.getColumnIndex("return_ads")) > 0));
                    mBean.setAutoInter((cursor.getInt(cursor.getColumnIndex("auto_inter")) > 0));
                    mBean.setSplashAds((cursor.getInt(cursor.getColumnIndex("splash_ads")) > 0));

                    mBean.setIsStartappBanner((cursor.getInt(cursor.getColumnIndex("is_startapp_banner")) > 0));
                    mBean.setIsStartappInter((cursor.getInt(cursor.getColumnIndex("is_startapp_inter")) > 0));
                    mBean.setIsStartappMrect((cursor.getInt(cursor.getColumnIndex("is_startapp_mrect")) > 0));
                    mBean.setIsStartappNative((cursor.getInt(cursor.getColumnIndex("is_startapp_native")) > 0));

                    mBean.setTinyUrl(cursor.getString(cursor.getColumnIndex("tiny_url")));
                    mBean.setAutoTime(cursor.getInt(cursor.getColumnIndex("auto_time")));
                    mBean.setFailedRequest(cursor.getInt(cursor.getColumnIndex("failed_request")));
                    mBean.setMyUpdateTime(cursor.getString(cursor.getColumnIndex("my_update_time")));

                    mBean.setIsAdmobNative(cursor.getInt(cursor.getColumnIndex("is_admob_native")) > 0);



                } while (cursor.moveToNext());
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                if (database != null) {
                    database.close();
                }
                // An empty table yields null rather than a default bean, after both cursor and
                // database are closed, so callers must check for null.
                return null;
            }
            cursor.close();
            if (database != null) {
                database.close();
            }
        }
        return mBean;
    }

    /**
     * Upserts one promoted app keyed by the caller's id, not by any id in the JSON. apps_id is put
     * first, so if app_image is missing the values hold only the id: an existing row keeps its old
     * fields, and a new row gets null image, URL and name.
     */
    public void saveApp(JSONObject itemBean, int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        try {
            values.put("apps_id", id);
            values.put("app_image", itemBean.getString("app_image"));
            values.put("app_url", itemBean.getString("app_url"));
            values.put("app_name", itemBean.getString("app_name"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        int upd = db.update("app_master", values, "apps_id=?", new String[]{String.valueOf(id)});
        if (upd == 0) {
            db.insert("app_master", null, values);
        }
        if (db != null) {
            db.close();
        }

    }

    /**
     * Returns every cached app in query order, mapped by column position. When the table has no
     * rows it returns null, not an empty list.
     */
    public ArrayList<AppItem> getAllApps() {
        ArrayList<AppItem> appItems = new ArrayList<>();
        String ques = "SELECT  * FROM app_master ;";
        SQLiteDatabase database = this.getWritableDatabase();
        if (database != null) {
            Cursor cursor = database.rawQuery(ques, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    AppItem itm = new AppItem();
                    itm.setAppsId(Integer.parseInt(cursor.getString(0)));
                    itm.setAppImage(cursor.getString(1));
                    // Surrounding whitespace is trimmed from image URLs; the null check is needed
                    // because trim cannot be called on null.
                    if (itm.getAppImage() != null) {
                        itm.setAppImage((itm.getAppImage()).trim());
                    }
                    itm.setAppUrl(cursor.getString(2));
                    itm.setAppName(cursor.getString(3));
                    appItems.add(itm);
                } while (cursor.moveToNext());
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                if (database != null) {
                    database.close();
                }
                return null;
            }

            cursor.close();
            if (database != null) {
                database.close();
            }
        }
        return appItems;
    }

    /**
     * Upserts by placement_name. If the JSON lacks placement_name, values stay empty and nothing is
     * written.
     */
    public void savePlacement(JSONObject itemBean) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        String placementName = "";
        try {
            placementName = itemBean.getString("placement_name");
            values.put("placement_name", placementName);
            // If placement_name is present but placement_id is missing, values hold only the name:
            // an existing row keeps its id, and a new row is inserted with a null id.
            values.put("placement_id", itemBean.getString("placement_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (values.size() > 0) {
            // Matching is by exact name, so a second save under the same name replaces the id in
            // the existing row instead of adding a duplicate.
            int upd = db.update("placement_master", values, "placement_name=?", new String[]{String.valueOf(placementName)});
            if (upd == 0) {
                db.insert("placement_master", null, values);
            }
        }
        if (db != null) {
            db.close();
        }
    }

    /**
     * Looks up a placement by exact name and returns null when no row matches. If several rows
     * shared the name, the loop would keep the last one read. A null name passes through
     * String.valueOf and becomes the text "null", which matches only a row stored under that
     * literal name.
     */
    public Placement findPlacement(String name) {
        String ques = "SELECT  * FROM placement_master WHERE placement_name = ? ;";
        SQLiteDatabase database = this.getWritableDatabase();
        Placement placement = new Placement();
        if (database != null) {
            Cursor cursor = database.rawQuery(ques, new String[]{String.valueOf(name)});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    placement.setPlacementName(cursor.getString(0));
                    placement.setPlacementId(cursor.getString(1));

                } while (cursor.moveToNext());
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                if (database != null) {
                    database.close();
                }
                return null;
            }

            cursor.close();
            if (database != null) {
                database.close();
            }
        }
        return placement;
    }

    /**
     * Upserts by multi_apps_id. If that key is missing, values stay empty and nothing is written.
     */
    public void saveMultiApp(JSONObject multiApp) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        int id = 0;
        try {
            id = multiApp.getInt("multi_apps_id");
            values.put("multi_apps_id", id);
            // Once the id has been read, a later missing key still leads to a write. Example: if
            // app_icon is absent, the row gets the id, app_name and app_package; is_trending,
            // is_enable and is_delete are left unchanged on update or null on insert.
            values.put("app_name", multiApp.getString("app_name"));
            values.put("app_package", multiApp.getString("app_package"));
            values.put("app_icon", multiApp.getString("app_icon"));

            values.put("is_trending", multiApp.getBoolean("is_trending"));
            values.put("is_enable", multiApp.getBoolean("is_enable"));
            values.put("is_delete", multiApp.getBoolean("is_delete"));

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (values.size() > 0) {
            // The update touches every row with this id. Rows written only through this method
            // stay one per id, because the insert runs only when the update changed zero rows.
            int upd = db.update("multi_apps_master", values, "multi_apps_id=?", new String[]{String.valueOf(id)});
            if (upd == 0) {
                db.insert("multi_apps_master", null, values);
            }
        }
        if (db != null) {
            db.close();
        }

    }
}
