package com.meldalio.joyn.panorama;

import java.util.Date;

import org.opencv.core.Mat;

/**
 * Holds data about a panorama picture part.
 */
public final class PanoramaPartData {

    /**
     * Public mutable fields, read and written directly by callers.
     */
    public float focalLength;
    public float angleX;
    public float angleY;
    public float angleZ;
    /**
     * This class never releases the Mat. Whoever sets it owns its native memory.
     */
    private Mat mat;
    public Date createdAt;

    /**
     * Constructor.
     *
     * @param angleX      rotation angle by x axis.
     * @param angleY      rotation angle by y axis.
     * @param angleZ      rotation angel by z axis.
     * @param focalLength focal length.
     */
    public PanoramaPartData(float angleX, float angleY, float angleZ, float focalLength) {
        this.angleX = angleX;
        this.angleY = angleY;
        this.angleZ = angleZ;
        this.focalLength = focalLength;
        // Creation time is taken once here and is left out of toString.
        this.createdAt = new Date();
    }

    /**
     * Gets matrix with native picture data.
     *
     * @return matrix with native picture data .
     */
    public final Mat getMat() {
        return mat;
    }

    /**
     * Sets matrix with native picture data.
     *
     * @param mat new matrix with native picture data.
     */
    public final void setMat(Mat mat) {
        this.mat = mat;
    }

    @Override
    public final String toString() {
        return "PanoramaPartData{" +
                "focalLength=" + focalLength +
                ", angleX=" + angleX +
                ", angleY=" + angleY +
                ", angleZ=" + angleZ +
                ", mat=" + mat +
                '}';
    }
}
