// Stands in for the app's sign-in (not rebuilt): the signed-in user's uid is the setting
// "phonelive.uid".
package signin;

public class SignedInUser {

    public static String getUid() {
        return System.getProperty("phonelive.uid", "10001");
    }
}
