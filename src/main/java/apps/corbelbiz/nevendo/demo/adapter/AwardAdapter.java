/*
 * Reuses SponsorFirstAdapter's category rows and nested binding, changing only the nested row
 * layout to row_award. Its date and description views are filled whenever the layout has them.
 */
package apps.corbelbiz.nevendo.demo.adapter;

import android.app.Activity;

import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.model.CategorySponsorModel;

import java.util.ArrayList;

/**
 * Lists award categories with their awards (kept in SponsorModel), each award with its date and
 * description. A tap on an award opens its website.
 */
public class AwardAdapter extends SponsorFirstAdapter {

    public AwardAdapter(ArrayList<CategorySponsorModel> arrayList, Activity activity) {
        super(arrayList, activity);
        // Set after super; this works because the nested adapters read itemLayout only later, when
        // they create rows.
        itemLayout = R.layout.row_award;
    }
}
