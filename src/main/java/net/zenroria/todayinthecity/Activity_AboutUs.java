/*
 * Shows the about screen: onCreate inflates the layout, runs the shared masterActivity setup and
 * applies the FONT_BYEKAN face to six text views, while sendEmail, whose single View parameter
 * fits a layout onClick binding, opens a mail chooser.
 */
package net.zenroria.todayinthecity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvevik.utils.persian.setFace;

import net.zenroria.todayinthecity.masterActivities.masterActivity;

public class Activity_AboutUs extends masterActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		setPublicVariables();
		setupActionBar(ACTIVITY_ABOUTUS);
		setFace.TextView((TextView) findViewById(R.id.textView46), null,
				FONT_BYEKAN);
		setFace.TextView((TextView) findViewById(R.id.textView47), null,
				FONT_BYEKAN);
		setFace.TextView((TextView) findViewById(R.id.textView48), null,
				FONT_BYEKAN);
		setFace.TextView((TextView) findViewById(R.id.textView49), null,
				FONT_BYEKAN);
		setFace.TextView((TextView) findViewById(R.id.textView50), null,
				FONT_BYEKAN);
		setFace.TextView((TextView) findViewById(R.id.textView51), null,
				FONT_BYEKAN);
	}

	public void sendEmail(View v) {
		Intent i = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type limits the chooser to apps that handle mail.
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_EMAIL, new String[] { "info@cityapp.example" });
		i.putExtra(Intent.EXTRA_SUBJECT, "ارتباط با ما");
		i.putExtra(Intent.EXTRA_TEXT, "");
		try {
			// If no app can take the intent, startActivity throws ActivityNotFoundException, which
			// is caught below and shown as a short toast instead of crashing the screen.
			startActivity(Intent.createChooser(i, "Send mail..."));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(getActivity(),
					"هیچ برنامه ایمیلی بر روی دستگاه شما نصب نشده است",
					Toast.LENGTH_SHORT).show();
		}
	}

}
