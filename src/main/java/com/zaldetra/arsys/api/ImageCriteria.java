package com.zaldetra.arsys.api;

/**
 * Which properties of a {@link Image} a get retrieves; index i is the Image's property i.
 */
public class ImageCriteria extends ObjectBaseCriteria {
    private static final long serialVersionUID = 27100153316660L;

    public ImageCriteria() {
        super(Image.PROPERTY_COUNT);
    }
}
