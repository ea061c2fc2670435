/*
 * Shows a paged list of delegates, with a loading row at the end until the last page is flagged.
 * The constructor used sets the mode: picking for an appointment, picking for a chat, or plain
 * browsing, optionally through the previous-details screen. In a picking mode, a tap returns the
 * chosen delegate to the calling activity through setResult and finishes that activity. Otherwise
 * the id is stored in GlobalStuffs and a details screen opens. Guests get an alert on every tap,
 * and the signed-in delegate's id from preferences prevents picking oneself.
 */
package apps.corbelbiz.nevendo.demo.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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

public class DelegateAdaptor extends RecyclerView.Adapter<DelegateAdaptor.ViewHolder> {
    private ArrayList<Delegate> Items = new ArrayList<>();
    private Activity activity;
    Boolean appoint = false;
    Boolean chat = false;
    SharedPreferences pref;
    Boolean guest;
    GlobalStuffs globalStuffs = new GlobalStuffs();
    boolean isPrevious;

    /**
     * View types: ITEM for a delegate row and LOADING for the extra footer row.
     */
    private static final int ITEM = 0;
    private static final int LOADING = 1;
    /**
     * While false, the adapter reports one more row than the list holds, and that extra row is the
     * loading footer.
     */
    boolean isLastPage = false;

    /**
     * Changing this changes the item count by one, so a notify call must follow for the footer to
     * appear or disappear.
     */
    public void setIsLastPage(boolean lastPage) {
        isLastPage = lastPage;
    }

    /**
     * appoint and chat choose the tap behaviour. If both are true, appointment handling takes
     * precedence.
     */
    public DelegateAdaptor(Activity context, ArrayList<Delegate> Data, Boolean appoint, Boolean chat) {
        activity = context;
        Items = Data;
        this.appoint = appoint;
        this.chat = chat;
        pref = context.getSharedPreferences(GlobalStuffs.PrefName, 0);
        guest = pref.getBoolean(GlobalStuffs.Prefguest, false);


    }

    public DelegateAdaptor(Activity context, ArrayList<Delegate> Data) {
        activity = context;
        Items = Data;
        this.appoint = false;
        this.chat = false;

        pref = context.getSharedPreferences(GlobalStuffs.PrefName, 0);
        guest = pref.getBoolean(GlobalStuffs.Prefguest, false);
    }

    /**
     * appoint and chat keep their default of false here, so only isPrevious changes what a tap
     * opens.
     */
    public DelegateAdaptor(Activity context, ArrayList<Delegate> Data, boolean isPrevious) {
        activity = context;
        Items = Data;
        this.isPrevious = isPrevious;
        pref = context.getSharedPreferences(GlobalStuffs.PrefName, 0);
        guest = pref.getBoolean(GlobalStuffs.Prefguest, false);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ITEM) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_delegate, parent, false));
        } else {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false));

        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 delegates and isLastPage false, the count is 4 and position 3 gets LOADING. Once
        // isLastPage is true the count is 3, so no position equals the size.
        return (position == Items.size() && !isLastPage) ? LOADING : ITEM;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // The loading row gets no binding and no click listener.
        if (getItemViewType(position) == ITEM) {

            Delegate d = Items.get(position);

            Log.e("isPrevious","DELEGATE ADAPTER"+isPrevious);

            Log.d("thumb", "thumb" + d.getImage() + "<name>" + d.getName());

            // An image URL ending in "noimage.jpg" is replaced with the local placeholder instead
            // of being loaded.
            if (d.getImage().endsWith("noimage.jpg"))
                holder.thumbNail.setImageDrawable(activity.getResources().getDrawable(R.drawable.pfnoimage));
            else
                Glide.with(activity).load(d.getImage()).into(holder.thumbNail);
            holder.name.setText(d.getName());
            holder.desg.setText(d.getDesignation() + ",");
            holder.company.setText(d.getCompany());
            // In chat mode the background shows who can be chatted with. It is white for a
            // delegate with an fcmid who is not the signed-in user, and light grey for the
            // signed-in user or anyone without an fcmid.
            if (chat) {
                if (d.getFcmid() != null && !d.getFcmid().equals("")) {
                    if (!pref.getString(GlobalStuffs.PrefDelegateID, "").equals(d.getId())) {
                        holder.llbg.setBackgroundResource(R.color.white);
                    } else {
                        holder.llbg.setBackgroundResource(R.color.lightGrey);
                    }
                } else {
                    holder.llbg.setBackgroundResource(R.color.lightGrey);
                }

            }
            holder.itemView.setOnClickListener(v -> {
                if (guest) {
                    globalStuffs.GuestAlert(activity);
                } else {
                    // In appointment mode, picking oneself is refused. A block_appointment value
                    // of "10" means appointments are open: the id, name, company, designation and
                    // image are returned with result code 100 before finishing. Any other value
                    // shows the blocked message.
                    if (appoint) {
                        if (pref.getString(GlobalStuffs.PrefDelegateID, "").equals(d.getId()))
                            Toast.makeText(activity, "Self Appointments are not Allowed", Toast.LENGTH_SHORT).show();
                        else {
                            if (d.getBlock_appointment().contentEquals("10")) {
                                Intent intent = new Intent();
                                intent.putExtra("delegid", d.getId());
                                intent.putExtra("badge", d.getName());
                                intent.putExtra("comp", d.getCompany());
                                intent.putExtra("design", d.getDesignation());
                                intent.putExtra("img", d.getImage());
                                ((Activity) v.getContext()).setResult(100, intent);
                                ((Activity) v.getContext()).finish();
                            } else
                                Toast.makeText(activity, "Appointments are Blocked", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Chat mode needs a non-empty fcmid, and picking oneself or a delegate
                        // without one stops here. An open chat ("10") returns result code 200 with
                        // the id, name, company and fcmid.
                        if (chat) {
                            if (d.getFcmid() != null && !d.getFcmid().equals("")) {
                                if (pref.getString(GlobalStuffs.PrefDelegateID, "").equals(d.getId())) {
                                    Toast.makeText(activity, "Self Chat Not Available", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (d.getBlock_chat().contentEquals("10")) {
                                    Intent intent = new Intent();
                                    intent.putExtra("delegid", d.getId());
                                    intent.putExtra("badge", d.getName());
                                    intent.putExtra("comp", d.getCompany());
                                    intent.putExtra("fcmid", d.getFcmid());
                                    ((Activity) v.getContext()).setResult(200, intent);
                                    ((Activity) v.getContext()).finish();
                                    return;
                                }
                                // a blocked chat still opens the delegate's details
                                Toast.makeText(activity, "Chat Blocked", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(activity, "Currently Not Logged in", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }

                        // Reached in plain mode and after a blocked chat. The id is written to
                        // static GlobalStuffs state before the details screen opens.
                        GlobalStuffs.setDelegateID(d.getId());
                        // isPrevious hands off to GS.PrevDelegateDetailsActivity instead of
                        // starting DelegateDetailsActivity directly.
                        if (isPrevious) {
                            GS.PrevDelegateDetailsActivity(activity);

                        } else {
                            Intent intent = new Intent(activity, DelegateDetailsActivity.class);
                            activity.startActivity(intent);
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Adds one row for the loading footer until isLastPage is set.
        return isLastPage ? Items.size() : Items.size() + 1;
    }

    /**
     * Used for both row layouts; only the delegate row is bound through these views.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView name, desg, company;
        CircleImageView thumbNail;
        LinearLayout llbg;


        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tvName);
            desg = itemView.findViewById(R.id.tvDesignation);
            company = itemView.findViewById(R.id.tvCompany);
            thumbNail = itemView.findViewById(R.id.ivDP);
            llbg = itemView.findViewById(R.id.llbg);

        }
    }
}
