/*
 * Shows delegates as rows with photo, name, designation and company, and opens a delegate's
 * details on tap. Photos load through Glide unless the image URL ends in noimage.jpg; in that case
 * the bundled placeholder is shown. A tap by a guest user only shows GlobalStuffs.GuestAlert. For
 * anyone else the delegate id is stored in GlobalStuffs before the details screen is started.
 */
package apps.corbelbiz.nevendo.demo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import apps.corbelbiz.nevendo.demo.DelegateDetailsActivity;
import apps.corbelbiz.nevendo.demo.GS;
import apps.corbelbiz.nevendo.demo.GlobalStuffs;
import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.model.Delegate;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class SpeakerAdaptor extends BaseAdapter {
    GlobalStuffs globalStuffs = new GlobalStuffs();
    /**
     * Set only by the three-argument constructor. When false, a tap starts DelegateDetailsActivity
     * directly; when true, it goes through GS.PrevDelegateDetailsActivity.
     */
    boolean isPrevious = false;
    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<Delegate> Items;

    public SpeakerAdaptor(Activity activity, ArrayList<Delegate> delegateList) {
        this.activity = activity;
        this.Items = delegateList;
    }


    public SpeakerAdaptor(Activity activity, ArrayList<Delegate> delegateList, boolean isPrevious) {
        this.activity = activity;
        this.Items = delegateList;
        this.isPrevious = isPrevious;
    }

    @Override
    public int getCount() {
        return Items.size();
    }

    @Override
    public Object getItem(int location) {
        return Items.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Delegate m = Items.get(position);

        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.row_speakers_of_submission, null);

        TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
        TextView tvDesignation = (TextView) convertView.findViewById(R.id.tvDesignation);
        TextView tvCompany = (TextView) convertView.findViewById(R.id.tvCompany);
        AppCompatImageView ivDP = convertView.findViewById(R.id.ivDP);


        Log.d("thumb", "thumb" + m.getImage() + "<name>" + m.getName());
        // getImage must not return null here, because endsWith is called on it directly.
        if (m.getImage().endsWith("noimage.jpg"))
            ivDP.setImageDrawable(activity.getResources().getDrawable(R.drawable.pfnoimage));
        else
            Glide.with(activity)
                    .load(m.getImage())
                    .into(ivDP);

        tvName.setText(m.getName());
        // A null or empty designation hides the view, and any other value shows it again, so a
        // recycled row never keeps the previous speaker's visibility. Unlike the session adapter,
        // the literal string "null" is displayed as it is.
        if (m.getDesignation() == null || m.getDesignation().contentEquals("")) {
            tvDesignation.setVisibility(View.GONE);
        } else {
            tvDesignation.setText(m.getDesignation());
            tvDesignation.setVisibility(View.VISIBLE);
        }

        tvCompany.setText(m.getCompany());

        convertView.setOnClickListener(view -> {
            // The guest flag is read at tap time, so a change to it takes effect without building
            // a new adapter.
            SharedPreferences pref = activity.getSharedPreferences(GlobalStuffs.PrefName, Context.MODE_PRIVATE);
            boolean guest = pref.getBoolean(GlobalStuffs.Prefguest, false);
            if (guest) {
                globalStuffs.GuestAlert(activity);
            } else {
                GlobalStuffs.setDelegateID(m.getId());
                if (isPrevious) {
                    GS.PrevDelegateDetailsActivity(activity);
                } else {
                    // This path starts the activity from the parent view's context, while the
                    // isPrevious path passes the adapter's own activity.
                    Intent intent = new Intent(parent.getContext(), DelegateDetailsActivity.class);
                    parent.getContext().startActivity(intent);
                }
            }
        });
        return convertView;
    }
}
