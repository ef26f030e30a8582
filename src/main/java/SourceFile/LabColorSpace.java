package SourceFile;

import java.awt.color.ColorSpace;

/**
 * CIE L*a*b* colour space converting through the platform's CIE XYZ space. Used for perceptually
 * even colour blending.
 */
class LabColorSpace extends ColorSpace {
    private static final ColorSpace CIE_XYZ_SPACE =
            ColorSpace.getInstance(CS_CIEXYZ);

    LabColorSpace() {
        super(ColorSpace.TYPE_Lab, 3);
    }

    /**
     * CIE Lab f(t): a cube root above (6/29)^3, a linear segment below, which avoids the infinite
     * slope near zero.
     */
    private static float labTransform(float pX, float pXN) {
        float ratio = pX / pXN;
        if (ratio > 0.008856452F) {
            return (float) Math.cbrt(ratio);
        }
        return (903.2963F * ratio + 16.0F) / 116.0F;
    }

    @Override
    public float[] fromCIEXYZ(float[] pXYZValue) {
        // XN, YN, ZN := Referenzweiß
        // sRGB: d65 is the whitepoint
        // X := sRGB -> X; XN := d65 -> X
        float x = pXYZValue[0];
        float y = pXYZValue[1];
        float z = pXYZValue[2];
        // The white point is on a 0 to 1 scale, matching the platform's XYZ values.
        float xn = 0.94811f;
        float yn = 1.0f;
        float zn = 1.07304f;

        // L := ratio of luminance of the sample and
        // luminance of a similarly lightened perfect reflecting diffuser
        float l = 116 * labTransform(y, yn) - 16;
        // a := ratio of the red and green stimulus values
        float a = 500 * (labTransform(x, xn) - labTransform(y, yn));
        // b := ratio of the yellow and blue stimulus values
        float b = 200 * (labTransform(y, yn) - labTransform(z, zn));
        return new float[]{l, a, b};
    }

    @Override
    public float[] fromRGB(float[] pRgbvalue) {
        return fromCIEXYZ(CIE_XYZ_SPACE.fromRGB(pRgbvalue));
    }

    @Override
    public float getMaxValue(int pIdx) {
        return 128;
    }

    @Override
    public float getMinValue(int pIdx) {
        // L ranges from 0 to 128, a and b from -128 to 128.
        return pIdx == 0 ? 0 : -128;
    }

    @Override
    public String getName(int pIdx) {
        // Name for index - may be short
        return String.valueOf("Lab".charAt(pIdx));
    }

    @Override
    public float[] toCIEXYZ(float[] pLabValue) {
        // Reference white (D65)
        float xn = 0.94811f;
        float yn = 1.0f;
        float zn = 1.07304f;

        float l = pLabValue[0];
        float a = pLabValue[1];
        float b = pLabValue[2];

        // Compute XYZ from L*a*b
        float fy = (l + 16.0f) / 116.0f;
        float fz = fy - b / 200.0f;
        float fx = a / 500.0f + fy;

        float x;
        if (fx * fx * fx > 0.008856452f) {
            x = fx * fx * fx;
        } else {
            x = (116.0f * fx - 16.0f) / 903.2963f;
        }
        float y;
        // Above L of about 8, Y is the cube of fy; below, the linear segment inverts it.
        if (l > 8.000001f) {
            y = (l + 16.0f) / 116.0f;
            y = y * y * y;
        } else {
            y = (l) / 903.2963f;
        }
        float z;
        if (fz * fz * fz > 0.008856452f) {
            z = fz * fz * fz;
        } else {
            z = (116.0f * fz - 16.0f) / 903.2963f;
        }
        float xReal = x * xn;
        float yReal = y * yn;
        float zReal = z * zn;

        // Each XYZ value is clamped to [0, 1] after scaling by the white point on the 0 to 1
        // scale.
        float xValue = Math.min(1.0f, Math.max(0.0f, xReal));
        float yValue = Math.min(1.0f, Math.max(0.0f, yReal));
        float zValue = Math.min(1.0f, Math.max(0.0f, zReal));
        return new float[]{xValue, yValue, zValue};
    }

    @Override
    public float[] toRGB(float[] pLabValue) {
        // Lab -> xyz -> sRGB
        return CIE_XYZ_SPACE.toRGB(toCIEXYZ(pLabValue));
    }
}
