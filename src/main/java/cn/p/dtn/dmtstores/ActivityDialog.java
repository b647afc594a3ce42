/*
 * Shows a one-button message dialog. It inflates the pop layout with the given inflater, puts the
 * text into the tip view with the dialog text color, and dismisses the dialog when confirm is
 * pressed.
 */
package cn.p.dtn.dmtstores;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.caltalia.R;

public class ActivityDialog {
 
    public   static void showDialog(final Context context,String toast,LayoutInflater in){
    	View v = in.inflate(R.layout.pop, null);
    	// Declared final so the confirm listener can dismiss this same dialog.
    	final  Dialog dialog = new Dialog(context,R.style.dialog);
    	TextView txtcon = (TextView) v.findViewById(R.id.pop_tip);
    	txtcon.setTextColor(context.getResources().getColor(R.color.dialog_text));
    	Button btncon = (Button) v.findViewById(R.id.pop_confirm);
    	txtcon.setText(toast);
    	btncon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
    	
    	dialog.setContentView(v);
    	dialog.show();
    }
 
 
}
