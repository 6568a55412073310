/*
 * Builds the favorites category list in the main screen's left menu, and provides static helpers
 * for parsing card JSON, picking a screen density label and gating special cards behind login.
 * showFavoriteCardCategory reads the favorite cards from ArchiveDataStore and counts them for each
 * entry of the card_category string array. It sorts the non-zero counts from largest to smallest
 * with sortByComparator and stores that order on MainActivity. It then calls
 * addFavoriteItemLayout, which inflates one row per category and tags each row with its category
 * id, so the shared click listener can open FavoriteActivity through launchFavorite.
 * launchFavorite uses the activity field, which addFavoriteItemLayout fills in, so a click opens
 * nothing until a layout pass or setActivity has stored an activity.
 */
package com.samsung.msci.aceh.utility;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.model.Card;
import com.samsung.msci.aceh.model.CardList;
import com.samsung.msci.aceh.view.FavoriteActivity;
import com.samsung.msci.aceh.view.LoginActivity;
import com.samsung.msci.aceh.features.main.presentation.main.MainActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class ini digunakan untuk melakukan utility terkait Card
 *
 */
public class CardUtility {

    /**
     * Jackson ObjectMapper for JSON and Bean convert conveniences.
     */
    private static ObjectMapper mapper = new ObjectMapper();
    /**
     * Set by addFavoriteItemLayout or setActivity; while it is null, launchFavorite does nothing.
     */
    private FragmentActivity activity;

    /**
     * One listener is shared by every favorite row. The row tag holds the category id looked up in
     * MainActivity's category map. Each of the seven ids listed here opens FavoriteActivity for
     * that id, and any other tag, including null, is ignored.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if("HAD".equals(v.getTag())) {
                launchFavorite("HAD");
            } else if("HIK".equals(v.getTag())) {
                launchFavorite("HIK");
            } else if("WAL".equals(v.getTag())) {
                launchFavorite("WAL");
            } else if("QUR".equals(v.getTag())) {
                launchFavorite("QUR");
            } else if("DOA".equals(v.getTag())) {
                launchFavorite("DOA");
            } else if ("EVE".equals(v.getTag())) {
                launchFavorite("EVE");
            } else if ("NWS".equals(v.getTag())) {
                launchFavorite("NWS");
            }
        }
    };

    /**
     * Mengembalikan Cursor hasil dari filter yang diberikan
     */
    public Cursor getCard(CardFilter filter) {
        return filter.filter();
    }

    /**
     * Method ini digunakan untuk membersihkan data kartu yang sudah kadaluarsa.
     * @return hasil penghapusan dari datastore
     */
    public boolean cleanExpiredCards(Context context) {
        // The cutoff passed is the current minute from getCurrentDateMillis, with seconds and
        // milliseconds zeroed; what the returned boolean means is decided by the datastore.
        return ArchiveDataStore.getDatastore(context).deleteExpiredCards(CommonUtility.getCurrentDateMillis());
    }

    /**
     * digunakan untuk return nama density berdasarkan besar dpi device
     */
    public static String getDensity(Context context) {
        String density;
        // Matches the exact densityDpi bucket. Any value not listed, such as DENSITY_TV (213) or
        // DENSITY_XXXHIGH (640), falls to the default and is reported as "high".
        switch (context.getResources().getDisplayMetrics().densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                density = "low";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                density = "med";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                density = "high";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                density = "xhigh";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                density = "xxhigh";
                break;
            default:
                density = "high";
                break;
        }
        return density;
    }

    /**
     * @param cardId
     * @return Card pada database berdasarkan id
     */
    public Card getCardById(String cardId, Context context) {
        return ArchiveDataStore.getDatastore(context).getCard(cardId);
    }

    /**
     * Digunakan untuk menampilkan kategori Favorite beserta jumlahnya di dalam menu
     */
    public void showFavoriteCardCategory(FragmentActivity activity) {
        // Only MainActivity holds the left menu and category map, so for any other activity the
        // method returns without touching the UI.
        if (!(activity instanceof MainActivity)) return;
        List<Card> listFav = ArchiveDataStore.getDatastore(activity).getListFavorites();
        MainActivity ma     = (MainActivity) activity;
        final View mainView = ma.getDlMain();
        // Each array entry must have the form "id;label". Below it is split on ";" so that index 0
        // is the category id and index 1 is the label shown in the menu.
        String[] category   = activity.getResources().getStringArray(R.array.card_category);

        // Initialize widgets
        LinearLayout llleftmenu = (LinearLayout) mainView.findViewById(R.id.ll_leftmenu_category_list);
        llleftmenu.setVisibility(View.VISIBLE);
        // Clearing the old rows first means a repeated call rebuilds the menu instead of appending
        // duplicates.
        llleftmenu.removeAllViews();

        // Maps each displayed label to its favorite count; only categories with at least one
        // favorite are added.
        Map<String, Integer> map = new HashMap<String, Integer>();

        // The category map is cleared and refilled below, so it always reflects the current string
        // array.
        if (ma.getCategoryMap() !=null) {
            ma.getCategoryMap().clear();
        }

        if (listFav != null && category != null) {

            for (int i = 0; i < category.length; i++) {
                String item = category[i];
                String[] itemArray = item.split(";");
                // Keyed by label with the id as value. For an entry "X;Label" this stores "Label"
                // -> "X", which addFavoriteItemLayout uses to turn a shown label back into the
                // row's tag id.
                ma.getCategoryMap().put(itemArray[1], itemArray[0]);

                int total = getFavoriteCardsForEachCategory(itemArray[0], listFav);
                // A category with zero favorites gets no entry, so it gets no row in the menu.
                if (total != 0) map.put(itemArray[1], total);

            }

            // The sorted order is stored on MainActivity because addFavoriteItemLayout reads it
            // from there rather than taking it as a parameter.
            ma.setSortedCategory(sortByComparator(map));

            // With isCEvent false the menu shows at most ten categories plus a "see more" row.
            addFavoriteItemLayout(activity, llleftmenu, false);
        } else {
            // Reached only when the favorites list or the category array is null. A non-null but
            // empty favorites list takes the branch above and adds no rows at all.
            LinearLayout ll = (LinearLayout) ma.getLayoutInflater().inflate(R.layout.sv_view_favorite, null);
            final TextView tvName = (TextView) ll.findViewById(R.id.tv_sv_favorite_name);
            final ImageView ivImage = (ImageView) ll.findViewById(R.id.iv_sv_favorite_icon);
            tvName.setText(activity.getResources().getString(R.string.main_left_menu_category_empty));
            tvName.setGravity(Gravity.CENTER_VERTICAL);
            ivImage.setImageResource(R.drawable.favorit_icon_normal);
            View llSeparator = ll.findViewById(R.id.ll_favorite_separator);

            // The single placeholder row hides its separator because there is no following row to
            // separate.
            llSeparator.setVisibility(View.GONE);
            llleftmenu.addView(ll);
        }
    }

    /**
     * Adds rows in the stored sorted order to the given container. The activity is stored first so
     * that clicks on the new rows can launch FavoriteActivity.
     */
    public void addFavoriteItemLayout(FragmentActivity activity, final LinearLayout llleftmenu, boolean isCEvent) {
        if (activity != null) {
            setActivity(activity);
            if (!(activity instanceof MainActivity)) return;
            MainActivity ma = (MainActivity) activity;

            int i = 0;
            // Entries are label -> count in descending count order, as built by sortByComparator.
            for (Map.Entry entry : (Iterable<Map.Entry>) ma.getSortedCategory().entrySet()) {
                LinearLayout ll = (LinearLayout) ma.getLayoutInflater().inflate(R.layout.sv_view_favorite, null);
                // In category event mode, the first row also reveals the ll_leftmenu_categories
                // section inside its layout.
                if (isCEvent && i == 0) {
                    LinearLayout llfav = (LinearLayout) ll.findViewById(R.id.ll_leftmenu_categories);
                    llfav.setVisibility(View.VISIBLE);
                }
                // outside the category event view only 10 items are shown, followed by a "see more" item
                if (i < 10 || isCEvent) {
                    LinearLayout llFav      = (LinearLayout) ll.findViewById(R.id.ll_sv_favorite_item);
                    final TextView tvName   = (TextView) ll.findViewById(R.id.tv_sv_favorite_name);
                    final TextView tvCount  = (TextView) ll.findViewById(R.id.tv_sv_favorite_count);

                    tvName.setText(entry.getKey().toString());
                    tvCount.setText(entry.getValue().toString());
                    // The tag is the category id looked up by label, and onClickListener reads it
                    // to choose which favorites to open.
                    llFav.setTag(ma.getCategoryMap().get(entry.getKey().toString()));
                    llleftmenu.addView(ll);
                    llFav.setOnClickListener(onClickListener);
                } else if (i == 10 && !isCEvent) {
                    LinearLayout llFav = (LinearLayout) ll.findViewById(R.id.ll_sv_favorite_item);
                    LinearLayout llMore = (LinearLayout) ll.findViewById(R.id.ll_leftmenu_seemore_fav);
                    llFav.setVisibility(View.GONE);
                    llMore.setVisibility(View.VISIBLE);
                    llleftmenu.addView(ll);
                }
                // The counter advances for every entry, including those that add no view, so the
                // index-10 check always lines up with the eleventh category.
                i++;
            }
        }
    }
    /**
     * Menghitung jumlah kartu favorit pada kategori tertentu
     * @param catId
     * @param listFav
     * @return jumlah kartu favorit dengan categoryId sama dengan catId
     */
    public int getFavoriteCardsForEachCategory(String catId, List<Card> listFav) {

        // Returns the number of cards whose category id equals catId; a null catId gives 0.
        // listFav must not be null.
        List<Card> itemList = new ArrayList<>();

        if (catId != null) {
            for (int i = 0; i < listFav.size(); i++) {
                if (catId.equals(listFav.get(i).getCategoryId())) {
                    itemList.add(listFav.get(i));
                }
            }
        }
        return itemList.size();
    }
    /**
     * Returns a LinkedHashMap so that iteration follows the sorted order.
     */
    private static Map sortByComparator(Map unsortMap) {

        // Convert Map to List
        List list = new LinkedList(unsortMap.entrySet());

        // Sort list with comparator, to compare the Map values (descending)
        Collections.sort(list, new Comparator() {
            public int compare(Object o1, Object o2) {
                // Returns -1 whenever o1's value is greater than or equal to o2's, which puts
                // larger counts first. For example, {A=2, B=5, C=1} comes out as B, A, C.
                return ((Comparable) ((Map.Entry) (o1)).getValue())
                        .compareTo(((Map.Entry) (o2)).getValue())>=0? -1:1;
            }
        });

        // Convert sorted map back to a Map
        Map sortedMap = new LinkedHashMap();
        for (Iterator it = list.iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            sortedMap.put(entry.getKey(), entry.getValue());
        }
        return sortedMap;
    }
    /**
     * Passes the category id under "key_arg_category_id"; this is a no-op until an activity has
     * been stored.
     */
    public void launchFavorite(String catId){
        if (getActivity() != null) {
            Intent i = new Intent(getActivity(), FavoriteActivity.class);
            Bundle b = new Bundle();
            b.putString("key_arg_category_id", catId);
            i.putExtras(b);
            getActivity().startActivity(i);
        }
    }

    /**
     * Returns the "text" field of the JSON object. getString throws when the key is missing, so
     * malformed JSON and a missing key both end with result still null and an empty string
     * returned.
     */
    public static String cleanContentResult(String json) {
        String result = null;
        try {
            JSONObject object = new JSONObject(json);
            System.out.println("JSON :"+ object.toString());
            result = object.getString("text");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // result can be null only when parsing or the lookup failed.
        if (result == null) {
            return "";
        }

        return result;
    }

    public FragmentActivity getActivity() {
        return activity;
    }
    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Mengubah JSON menjadi daftar Card
     * @param response
     * @return daftar Card; null apabila kosong atau gagal diparsing
     */
    public static List<Card> parseJSONtoCard(String response) {
        List<Card> listCart = null;
        CardList cardList = null;
        List<Card> cards =null;

        try {
            // The whole response is mapped onto CardList. Any parse, mapping or I/O error is
            // printed, and the method then returns null.
            cardList = mapper.readValue(response, CardList.class);
            cards = cardList != null ? cardList.getCards() : null;

            // A null or empty card list also returns null, never an empty list, so callers must
            // treat null as "no cards".
            if (cards != null && cards.size() > 0) {
                listCart = new ArrayList<>();

                for (Card c : cards) {
                    // setActionToContent is applied to every card before it is added to the
                    // returned list.
                    c.setActionToContent();
                    listCart.add(c);
                }
            }

        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return listCart;
    }

    /**
     * To check card is a special card or not
     * @param id
     * @param
     * @param
     * @return
     */

    public static boolean isSpecialCard(String id , Context context, Intent intent){
        boolean specialCard = false;
        String firstName = null;
        // An id containing "M_" anywhere counts as special only when the "first_name" preference
        // is missing or empty. Any other id is never special.
        if (id.contains("M_")) {
                firstName = PreferenceUtility.getInstance().
                        getPreferenceString(context, "first_name");
                if (firstName != null && firstName.length() > 0) {
                    specialCard = false;
                } else {
                    specialCard = true;
                }
        }
        if (specialCard) {
            Log.d("TESTER", "Masuk " + firstName);
            // Compares the context's fully qualified class name with FavoriteActivity's, ignoring
            // case. Any other context is cast to MainActivity, so the caller must pass one of
            // these two activities.
            if (context.getClass().getName().toString().equalsIgnoreCase("com.samsung.msci.aceh.view.favoriteactivity")) {
                FavoriteActivity activity = (FavoriteActivity) context;
                Intent mIntent = new Intent(activity, LoginActivity.class);
                mIntent.putExtra("skip", false);
                activity.setmSpecialCard(true);
                // The card's intent is kept on the activity, and LoginActivity is started for a
                // result with request code 100, so the activity can act on the card once login
                // returns.
                activity.setSpecialCardIntent(intent);
                activity.startActivityForResult(mIntent, 100);
            } else {
                MainActivity activity = (MainActivity) context;
                Intent mIntent = new Intent(activity, LoginActivity.class);
                mIntent.putExtra("skip", false);
                activity.setmSpecialCard(true);
                activity.setSpecialCardIntent(intent);
                activity.startActivityForResult(mIntent, 100);
            }

        }
        // true means the login screen was started instead of handling the card directly.
        return specialCard;

    }
}
