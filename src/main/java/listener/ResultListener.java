/*
 * This is the callback between RequestSender and a screen; on failure the code is "ERROR" and the
 * message is the exception's text.
 */
package listener;

/**
 * Receives a server reply from RequestSender on the main thread: the reply's statuscode and its
 * status as text.
 */
public interface ResultListener {
    void onResult(String resultCode, String resultMsg);
}
