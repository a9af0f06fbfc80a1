/*
 * Lets a caller ask a content page which project id it currently holds.
 */
package com.norbelia.sunacnode;

public interface ITreeContent {

    String getProjectId();

}
