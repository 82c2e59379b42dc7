package d4;

import t2.i_2;

/**
 * Both members return their results wrapped in i_2; a returns a Firebase installations g_2.
 */
public interface e_2 {
    i_2<String> getId();

    i_2<com.google.firebase.installations.g_2> a(boolean forceRefresh);
}
