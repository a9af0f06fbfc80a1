/*
 * Builds the node repository from the local and remote node data sources, so presenters get an
 * INodeDataSource from one place.
 */
package com.norbelia.sunacnode;

import com.norbelia.sunacnode.repostory.INodeDataSource;
import com.norbelia.sunacnode.repostory.NodeRepository;
import com.norbelia.sunacnode.repostory.local.NodeLocalDataSource;
import com.norbelia.sunacnode.repostory.remote.NodeRemoteDataSource;

public class Injection {

    public static INodeDataSource provideRepository() {
        return NodeRepository.getInstance(
                NodeLocalDataSource.getInstance(),
                NodeRemoteDataSource.getInstance());
    }

}
