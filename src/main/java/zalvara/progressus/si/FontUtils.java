package zalvara.progressus.si;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Applies the app's Roboto faces (loaded once by App) to every TextView below a view.
 */
public class FontUtils {

    /**
     * Italic text gets the condensed italic face, bold text the condensed face in bold, and any
     * other text the light face.
     */
    public static void setRobotoFont(Context context, View view) {
        App app = (App) context.getApplicationContext();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                setRobotoFont(context, group.getChildAt(i));
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            Typeface current = text.getTypeface();
            int style = current == null ? Typeface.NORMAL : current.getStyle();
            if ((style & Typeface.ITALIC) != 0)
                text.setTypeface(app.getTypeFaceTF2(), style & Typeface.BOLD);
            else if ((style & Typeface.BOLD) != 0)
                text.setTypeface(app.getTypeFaceTF(), Typeface.BOLD);
            else
                text.setTypeface(app.getTypeFaceTFDef());
        }
    }
}
