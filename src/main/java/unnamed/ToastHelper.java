/*
 * Shows a short toast that uses a custom layout and a condensed sans-serif font.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galdario.dysdk.R;

public class ToastHelper {
    public static void showToast(@NonNull Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        View v = View.inflate(context, R.layout.dysdk_toast_view, null);
        TextView msg = v.findViewById(android.R.id.message);
        msg.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
        toast.setView(v);
        // setText writes into the android.R.id.message view of the custom layout, so that layout
        // must contain a TextView with that id.
        toast.setText(text);
        toast.show();
    }
}
