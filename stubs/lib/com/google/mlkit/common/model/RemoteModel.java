// Stand-in for ML Kit common (com.google.mlkit:common; replaced together with the unserved translate module): RemoteModel.
package com.google.mlkit.common.model;

/** A model that is downloaded to the device before use. */
public abstract class RemoteModel {
    private final String modelName;

    protected RemoteModel(String modelName) {
        this.modelName = modelName;
    }

    public String getModelName() {
        return modelName;
    }
}
