/*
 * A RecyclerView list of delegates that can also act as a picker. The appoint and chat flags, both
 * false after either constructor, turn a tap into a selection. The chosen delegate's details go
 * back to the hosting activity as a result, code 100 for an appointment and 200 for a chat, and
 * that activity finishes. With neither flag set, or when a chat pick is refused as blocked, the
 * tap falls through to opening the delegate's details as SpeakerAdaptor does. The guest flag is
 * read once, in the constructor.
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
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.DelegateDetailsActivity;
import apps.corbelbiz.nevendo.demo.GS;
import apps.corbelbiz.nevendo.demo.GlobalStuffs;
import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.lib.CircleImageView;
import apps.corbelbiz.nevendo.demo.model.Delegate;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class SpeakerListAdapter extends RecyclerView.Adapter<SpeakerListAdapter.ViewHolder> {
    ImageView star;
    Boolean appoint = false, chat = false;
    /**
     * Read once per adapter, so a change to the guest setting after construction is not seen until
     * a new adapter is built.
     */
    Boolean guest;
    SharedPreferences pref;
    GlobalStuffs globalStuffs = new GlobalStuffs();
    boolean isPrevious = false;
    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<Delegate> Items;

    public SpeakerListAdapter(Activity activity, ArrayList<Delegate> delegateList) {
        this.activity = activity;
        this.Items = delegateList;
        appoint = false;
        chat = false;
        isPrevious = false;
        pref = activity.getSharedPreferences(GlobalStuffs.PrefName, Context.MODE_PRIVATE);
        guest = pref.getBoolean(GlobalStuffs.Prefguest, false);
    }

    public SpeakerListAdapter(Activity activity, ArrayList<Delegate> delegateList, boolean isPrevious) {
        this.activity = activity;
        this.Items = delegateList;
        appoint = false;
        chat = false;
        this.isPrevious = isPrevious;
        pref = activity.getSharedPreferences(GlobalStuffs.PrefName, Context.MODE_PRIVATE);
        guest = pref.getBoolean(GlobalStuffs.Prefguest, false);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets the RecyclerView add the row itself, while the
        // parent still supplies the layout params.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_speaker_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Delegate m = Items.get(position);

        Log.d("thumb", "thumb" + m.getImage() + "<name>" + m.getName());
        // getImage must not return null here, because endsWith is called on it directly.
        if (m.getImage().endsWith("noimage.jpg"))
            holder.thumbNail.setImageDrawable(activity.getResources().getDrawable(R.drawable.pfnoimage));
        else
            Glide.with(activity)
                    .load(m.getImage())
                    .into(holder.thumbNail);

        holder.name.setText(m.getName());
        if (m.getDesignation() == null || m.getDesignation().contentEquals("")) {
            holder.desg.setVisibility(View.GONE);
        } else {
            holder.desg.setText(m.getDesignation());
            holder.desg.setVisibility(View.VISIBLE);
        }

        holder.company.setText(m.getCompany());

        holder.itemView.setOnClickListener(view -> {
            // Guests are stopped before any mode check, so they reach neither picker mode nor the
            // details screen.
            if (guest) {
                globalStuffs.GuestAlert(activity);
                return;
            } else if (appoint) {
                // Comparing against the logged-in delegate's id prevents picking oneself. An empty
                // stored id matches only a delegate whose id is also empty.
                if (pref.getString(GlobalStuffs.PrefDelegateID, "").equals(m.getId())) {
                    Toast.makeText(activity, "Self Appointments are not Allowed", Toast.LENGTH_SHORT).show();
                } else {
                    // "10" in block_appointment is the value that allows the pick. Any other value
                    // shows the blocked toast and leaves the activity open.
                    if (m.getBlock_appointment().contentEquals("10")) {
                        // The extras carry id, name, company, designation and image. setResult and
                        // finish act on the activity that hosts the clicked view.
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("delegid", m.getId());
                        resultIntent.putExtra("badge", m.getName());
                        resultIntent.putExtra("comp", m.getCompany());
                        resultIntent.putExtra("design", m.getDesignation());
                        resultIntent.putExtra("img", m.getImage());

                        ((Activity) view.getContext()).setResult(100, resultIntent);
                        ((Activity) view.getContext()).finish();
                    } else {
                        Toast.makeText(activity, "Appointments are Blocked", Toast.LENGTH_SHORT).show();
                    }
                }
                // This return stops an appointment tap, allowed or not, from also opening the
                // details screen.
                return;
            } else if (chat) {
                // A missing fcmid or a self-chat ends the tap. A blocked chat, where block_chat is
                // not "10", only shows a toast and then falls through to the details screen below.
                if (m.getFcmid() == null || m.getFcmid().equals("")) {
                    Toast.makeText(activity, "Currently Not Logged in", Toast.LENGTH_SHORT).show();
                    return;
                } else if (pref.getString(GlobalStuffs.PrefDelegateID, "").equals(m.getId())) {
                    Toast.makeText(activity, "Self Chat Not Available", Toast.LENGTH_SHORT).show();
                    return;
                } else if (m.getBlock_chat().contentEquals("10")) {
                    // Result 200 carries id, name, company and fcmid, but no designation or image.
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("delegid", m.getId());
                    resultIntent.putExtra("badge", m.getName());
                    resultIntent.putExtra("comp", m.getCompany());
                    resultIntent.putExtra("fcmid", m.getFcmid());
                    ((Activity) view.getContext()).setResult(200, resultIntent);
                    ((Activity) view.getContext()).finish();
                    return;
                } else {
                    Toast.makeText(activity, "Chat Blocked", Toast.LENGTH_SHORT).show();
                }
            }

            // Reached when neither mode is on, or when chat mode met a blocked chat.
            GlobalStuffs.setDelegateID(m.getId());
            if (isPrevious) {
                GS.PrevDelegateDetailsActivity(activity);
            } else {
                Intent intent = new Intent(activity, DelegateDetailsActivity.class);
                activity.startActivity(intent);

            }
        });

        // The same padding scheme as the session list, but with 10 px on the right. In a
        // three-item list the rows get top/bottom padding of 20/5, 5/5 and 5/20.
        if (position == 0)
            holder.itemView.setPadding(20, 20, 10, 5);
        else if (position == Items.size() - 1)
            holder.itemView.setPadding(20, 5, 10, 20);
        else
            holder.itemView.setPadding(20, 5, 10, 5);
    }

    @Override
    public int getItemCount() {
        return Items.size();
    }

    /**
     * An inner, non-static class, so each new holder also writes its ivFavorite view into the
     * adapter's shared star field, replacing the one stored before. Every id looked up here must
     * exist in row_speaker_list.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView name, desg, company;
        CircleImageView thumbNail;

        public ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tvName);
            desg = view.findViewById(R.id.tvDesignation);
            company = view.findViewById(R.id.tvCompany);
            star = view.findViewById(R.id.ivFavorite);
            thumbNail = view.findViewById(R.id.ivDP);
        }
    }
}
