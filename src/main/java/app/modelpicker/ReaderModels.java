package app.modelpicker;

import app.cardreader.MirivoModel;

public final class ReaderModels {
    /**
     * Order matters to callers: V2 is listed before V1. MirivoTouchV1 is not listed, and
     * createBonder rejects it.
     */
    private static final MirivoModel[] supportedModels = new MirivoModel[]{MirivoModel.MirivoV2, MirivoModel.MirivoV1};


    /**
     * Returns the shared array itself, so writing into it changes the list for every caller.
     */
    public static final MirivoModel[] getSupportedModels() {
        return supportedModels;
    }
}
