package jeez.pms.chat.activity;

/**
 * A chat picture shown full screen (extras "ImageUri", "isLoad", and for a server picture
 * "messageid", "messagetype"): the chat image viewer, which loads the original and answers
 * "messageid" and "pathresult".
 */
public class ShowPictureActivity extends ShowImageActivity {
}
