/*
 * Lets the user report a post or comment by choosing one reason from a generated radio list, with
 * a required free-text reason when "Others" is chosen and optional remarks. setButtons builds one
 * radio button per entry of data and records the tapped index. Submitting checks the "Others"
 * text, then requires a selected reason and sends the report through ApiHelper.reportPost, using
 * the content type and ids read from static fields on CGS. A successful report closes the screen,
 * and a failure shows the server's message.
 */
package apps.corbelbiz.nevendo.demo.community;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import apps.corbelbiz.nevendo.demo.GlobalStuffs;
import apps.corbelbiz.nevendo.demo.R;

public class PostReportActivity extends AppCompatActivity {

    LinearLayout ll_others;
    AppCompatButton bt_submit;
    RadioGroup rb_group;
    AppCompatEditText edt_others, edt_remarks;
    SharedPreferences pref;
    /**
     * Reason labels, in display order; the last one must stay "Others", since its index reveals
     * the extra reason field.
     */
    String[] data = {"Exposed Private Information", "Violence, Abuse and Spam", "Harassment", "Nudity", "False News", "Others"};
    /**
     * Index of the chosen reason in data, or -1 while none is chosen.
     */
    int selected_po = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_activity_post_report);

        ((AppCompatTextView) findViewById(R.id.tvToolbarTitle)).setText(getResources().getString(R.string.report));
        ((AppCompatImageView) findViewById(R.id.ivleftIcon)).setOnClickListener(v -> onBackPressed());


        ll_others = (LinearLayout) findViewById(R.id.ll_others);
        bt_submit = (AppCompatButton) findViewById(R.id.bt_submit);
        rb_group = (RadioGroup) findViewById(R.id.rb_group);

        edt_others = (AppCompatEditText) findViewById(R.id.edt_others);
        edt_remarks = (AppCompatEditText) findViewById(R.id.edt_remarks);

        pref = getSharedPreferences(GlobalStuffs.PrefName, MODE_PRIVATE);

        bt_submit.setOnClickListener(v -> validateContent());
        setButtons();
    }

    private void validateContent() {

        // The typed reason is required only while the "Others" field is shown.
        if (ll_others.getVisibility() == View.VISIBLE) {

            if (edt_others.getText().toString().contentEquals("")) {

                Toast.makeText(this, getResources().getString(R.string.enter_other_reason), Toast.LENGTH_SHORT).show();


                return;
            }



        }
        reportContent(CGS.REPORT_TYPE, CGS.REPORT_POST_ID, CGS.REPORT_COMMENT_ID);
    }

    /**
     * Adds one radio button per label to rb_group; with selected_po still -1 on creation, none
     * starts checked.
     */
    private void setButtons() {

        for (int i = 0; i < data.length; i++) {

            RadioButton radioButton = new RadioButton(this);
            radioButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            radioButton.setText(data[i]);
            if (i == selected_po) {
                radioButton.setChecked(true);
            } else {
                radioButton.setChecked(false);
            }
            // Copy of the loop index captured by the click handler below.
            int pos = i;
            radioButton.setOnClickListener(v -> {
                selected_po = pos;
                // the last entry, "Others", asks for its own reason
                ll_others.setVisibility(pos == data.length - 1 ? View.VISIBLE : View.GONE);
            });

            rb_group.addView(radioButton);

        }
    }


    private void reportContent(int content_type, int post_id, int comment_id) {

        // Blocks submission until a reason has been tapped.
        if (selected_po == -1) {
            Toast.makeText(this, getResources().getString(R.string.select_reason), Toast.LENGTH_SHORT).show();
            return;
        }
        // The reason sent is the label string at the chosen index of data, or for "Others" the
        // reason typed for it, together with the free-text remarks.
        String reason = ll_others.getVisibility() == View.VISIBLE ? edt_others.getText().toString() : data[selected_po];
        // Sends the stored token, or an empty one if none is saved; a successful report closes the
        // screen.
        ApiHelper.reportPost(content_type, post_id, comment_id, pref.getString(GlobalStuffs.PREFTOKEN, ""), reason, edt_remarks.getText().toString(), (success, msg) -> {
            if (success) {
                Toast.makeText(this, getResources().getString(R.string.post_reported_successfully), Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        });


    }
}
