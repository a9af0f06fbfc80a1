/*
 * Builds the data source that VideoPresenter and RegionPresenter use: a PreviewRepository over the
 * local and remote sources, each obtained through its own getInstance.
 */
package hik.ebg.livepreview.inject;

import hik.ebg.livepreview.repository.IPreviewDataSource;
import hik.ebg.livepreview.repository.PreviewRepository;
import hik.ebg.livepreview.repository.local.PreviewLocalDataSource;
import hik.ebg.livepreview.repository.remote.PreviewRemoteDataSource;

public class Injection {

    public static IPreviewDataSource provideRepository() {
        return PreviewRepository.getInstance(PreviewLocalDataSource.getInstance(), PreviewRemoteDataSource.getInstance());
    }
}
