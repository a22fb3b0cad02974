// Stand-in for android-gif-drawable's GifImageView, whose library decodes only through Android
// native libraries that the JVM cannot load: a plain ImageView that shows the GifDrawable it is given.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
