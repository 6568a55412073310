/*
 * Shows a bottom-anchored dialog with no title that cannot be cancelled. It displays a given
 * message and a continue button that forwards clicks to an optional listener. The constructor does
 * all the setup: it inflates and sets the layout, hides the icon and wires the button, then sizes
 * the window and the margins. The button does not dismiss the dialog itself, so closing it is left
 * to whoever handles onContinue.
 */
package app.main;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.msci.aceh.R;

import androidx.core.util.TypedValueCompat;


// <ul>
// <li>OnContinueListener interface is called when 'Continue' button is clicked</li>
// </ul>
public class LocationDisclosureDialog extends Dialog
{
    /**
     * Receives the continue-button click.
     */
    public interface OnContinueListener
    {
        void onContinue();
    }

    public LocationDisclosureDialog(Context context, final OnContinueListener listener, String message )
    {
        super( context );
        // Window features must be requested before setContentView below, or Android rejects the
        // request.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        getWindow().setGravity(Gravity.BOTTOM);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View dialogView = inflater.inflate( R.layout.fragment_location_disclosure_dialog, null, true );
        setContentView( dialogView );
        // The back key and outside touches do not close the dialog, so the continue button is the
        // only way forward.
        setCancelable( false );

        ImageView icon = findViewById(R.id.iv_icon);
        icon.setVisibility(View.GONE);

        TextView descField = (TextView)findViewById(R.id.tv_dialog_desc );
        descField.setText( message );
        Button continueButton = (Button)findViewById( R.id.button_continue );
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view )
            {
                // A null listener is allowed, and the button then does nothing.
                if ( listener != null )
                    listener.onContinue();
            }
        });

        // Spans the full width and wraps the height. The transparent window background lets the
        // margins below show as empty space around the layout.
        getWindow().setLayout( WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT );
        getWindow().setBackgroundDrawableResource( android.R.color.transparent );

        // 10dp margin on the sides and at the bottom, none at the top
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) dialogView.getLayoutParams();
        // The arguments are left, top, right, bottom. For example, on a density-2.0 screen 10 dp
        // becomes 20 px, and the int cast truncates any fraction.
        marginParams.setMargins(
            (int) TypedValueCompat.dpToPx( 10f, context.getResources().getDisplayMetrics() ),
            0,
            (int) TypedValueCompat.dpToPx( 10f, context.getResources().getDisplayMetrics() ),
            (int) TypedValueCompat.dpToPx( 10f, context.getResources().getDisplayMetrics() )
        );
        dialogView.setLayoutParams( marginParams );
    }
}
