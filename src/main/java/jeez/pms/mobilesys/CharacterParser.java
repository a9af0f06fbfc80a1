package jeez.pms.mobilesys;

import android.icu.text.Transliterator;

import java.util.Locale;

/** Turns Chinese text into its pinyin (lower case, no tones, no spaces) for sorting and search. */
public class CharacterParser {

    private static CharacterParser instance;
    private final Transliterator toLatin;

    private CharacterParser() {
        toLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
    }

    public static synchronized CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    /** the pinyin of chs; other characters are kept */
    public String getSelling(String chs) {
        if (chs == null) {
            return "";
        }
        return toLatin.transliterate(chs).replace(" ", "").toLowerCase(Locale.US);
    }
}
