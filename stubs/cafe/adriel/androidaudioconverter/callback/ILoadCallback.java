// Stand-in for AndroidAudioConverter's ILoadCallback (not served).
package cafe.adriel.androidaudioconverter.callback;

public interface ILoadCallback {
    void onSuccess();

    void onFailure(Exception error);
}
