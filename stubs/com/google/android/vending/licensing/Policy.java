// Stand-in for Google Play Licensing (LVL): a policy decides from the licence server's answers.
package com.google.android.vending.licensing;

public interface Policy {

    /** The server says the user holds a licence. */
    int LICENSED = 0x0100;

    /** The server says the user holds no licence. */
    int NOT_LICENSED = 0x0231;

    /** The server could not be asked; the policy may retry. */
    int RETRY = 0x0123;

    /**
     * Takes in the server's answer to a licence check.
     */
    void processServerResponse(int response);

    /**
     * @return whether the answers taken in so far allow use of the app
     */
    boolean allowAccess();
}
