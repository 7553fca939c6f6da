/*
 * Stand-in for the tap-target prompt library's prompt options (the prompt under i.a.a.a, see
 * i_2): what the shapes read from the prompt being laid out. The builder i_2.g_2 implements it.
 */
package i.a.a.a.n;

import android.content.res.Resources;

public interface d_2 {

    /** The focal shape. */
    c_2 x();

    /** The prompt text. */
    e_2 y();

    /** The gap between the focal shape and the text, in pixels. */
    float l();

    /** The margin the background keeps around the text, in pixels. */
    float J();

    ResourceFinder z();

    interface ResourceFinder {
        Resources b();
    }
}
