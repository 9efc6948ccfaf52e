/*
 * Stands in for the QQ and WeChat sign-in SDKs (outside services): nobody is signed in unless a
 * test's own call to signIn has set the token and open id that the sign-in would give.
 */
package signin;

public class SignInService {
    private static String token, openId;

    /** Sets (null: clears) the user signed in to QQ / WeChat. */
    public static void signIn(String token, String openId) {
        SignInService.token = token;
        SignInService.openId = openId;
    }

    /** The access token and open id of the signed-in user, or null when nobody is signed in. */
    public static String[] getSignIn(String loginType) {
        return token == null ? null : new String[]{token, openId};
    }
}
