/*
 * Single access point for the project data source; it returns the shared ProjectRepository
 * instance typed as IProjectDataSource.
 */
package hik.ebg.cq.sunacproject.repository.inject;

import hik.ebg.cq.sunacproject.repository.IProjectDataSource;
import hik.ebg.cq.sunacproject.repository.ProjectRepository;

public class Injection {

    public static IProjectDataSource provideProjectRepository() {
        return ProjectRepository.getInstance();
    }
}
