/*
 * Stores a rotation as four floats in the order x, y, z, w, starting at the identity. setAxisAngle
 * builds it from an angle in degrees and an axis. multiply and postMultiply compose it with
 * another rotation on the left or the right, and toAxisAngle turns it back into degrees plus an
 * axis. Both products first copy this value into one static scratch array, because each component
 * is overwritten while the old ones are still needed.
 */
package unnamed;

public final class Quaternion
{
    /**
     * All instances share this array, so it holds meaningful data only during a multiply or
     * postMultiply call.
     */
    private static float[] temp_quat = new float[4];

    public float[] quat;

    public Quaternion ()
    {
        quat = new float[4];

        quat[3] = 1;
    }

    private static boolean isNearZero(float f)
    {
        if (f < 0) f = -f;
        // An absolute tolerance of 1e-5, applied here to squared lengths and to w - 1.
        if (f < 0.00001d)
        {
            return true;
        }
        return false;
    }

    public final void setAxisAngle (float angle, float x, float y, float z)
    {
        // Half the angle in degrees: 90 degrees about (0, 0, 1) gives w = cos 45 and z = sin 45,
        // both about 0.7071.
        angle = (float)(angle*0.5f);
        float s = (float)Math.cos((float)Math.toRadians(angle));
        float s2 = (float)Math.sin((float)Math.toRadians(angle));
        float rs = (float)(x*x + y*y + z*z);
        // rsa is near zero exactly when the axis already has unit squared length.
        float rsa = (float)(rs - 1.0f);

        // A zero-length axis gives the identity rotation.
        if(isNearZero(rs))
        {
            quat[0] = quat[1] = quat[2] = 0.0f;
            quat[3] = 1.0f;
            return;
        }

        // normalize the axis unless it already has unit length
        if(!isNearZero(rsa))
        {
            // Dividing the sine by the axis length normalizes the vector part: axis (0, 0, 2) has
            // rs 4, so s2 is halved and z = 2 * s2 is still the sine of the half angle.
            s2 *= (float)(1.0 / (float)Math.sqrt(rs));
        }

        quat[3] = s;

        quat[0] = (float)(x * s2);
        quat[1] = (float)(y * s2);
        quat[2] = (float)(z * s2);
    }

    public final void set (float x, float y,float z, float w)
    {
        quat[0] = x;
        quat[1] = y;
        quat[2] = z;
        quat[3] = w;
    }

    /**
     * Replaces this with q2 * this, the Hamilton product with q2 on the left, which is the reverse
     * of the order postMultiply uses.
     */
    public final void multiply (Quaternion q2) {
        float[] tempq = temp_quat;

        System.arraycopy(quat, 0, temp_quat, 0, 4);

        quat[3] = (float)(q2.quat[3]*tempq[3] - (q2.quat[0]*tempq[0] + q2.quat[1]*tempq[1] + q2.quat[2]*tempq[2]));

        quat[0] = (float)(q2.quat[3]*tempq[0] + q2.quat[0]*tempq[3] +
                          q2.quat[1]*tempq[2] - q2.quat[2]*tempq[1]);

        quat[1] = (float)(q2.quat[3]*tempq[1] + q2.quat[1]*tempq[3] +
                          q2.quat[2]*tempq[0] - q2.quat[0]*tempq[2]);

        quat[2] = (float)(q2.quat[3]*tempq[2] + q2.quat[2]*tempq[3] +
                          q2.quat[0]*tempq[1] - q2.quat[1]*tempq[0]);

    }

    /**
     * Writes the angle in degrees to axis[0] and the rotation axis to axis[1] through axis[3], so
     * axis needs at least four entries.
     */
    public final void toAxisAngle(float[] axis)
    {
        double quat_3;
        double angle;
        double scale;

        // Near the identity, returns angle 0 (slot 0) about the z axis (0, 0, 1).
        if(isNearZero(quat[3] - 1.0f))
        {
            axis[0] = 0;
            axis[1] = 0;
            axis[2] = 0;
            axis[3] = 1;
            return;
        }

        quat_3 = quat[3];

        // A w outside [-1, 1] has no arcsine, so the angle becomes NaN, and so do all four
        // outputs.
        if(quat_3 < -1.0 || quat_3 > 1.0)
        {
            angle = Double.NaN;
        }
        else
        {
            if(quat_3 == -1.0)
            {
                // Exactly -1 or 1 would divide by zero below, so the arcsine is set directly to
                // -pi/2 or pi/2.
                angle = -1.5707963267948966;
            }
            else if(quat_3 == 1.0)
            {
                angle = 1.5707963267948966;
            }
            else
            {
                // asin(w) computed as atan(w / sqrt(1 - w*w)) with a series approximation
                double cst = quat_3;
                // For example, w = 0.5 gives about 0.5774, whose arctangent is pi/6.
                quat_3 = cst / Math.sqrt(1.0 - cst*cst);
                {
                    boolean d0_sign = false, gt_1 = false;
                    int ndenom = 0;
                    if(quat_3 < 0.0)
                    {
                        quat_3 = -quat_3;
                        d0_sign = true;
                    }

                    // For values above 1, the arctangent of the reciprocal is taken, and the
                    // result is later subtracted from pi/2.
                    if (quat_3 > 1.0)
                    {
                        quat_3 = 1.0f / quat_3;
                        gt_1 = true;
                    }

                    // reduce the argument below pi/12, counting steps of pi/6
                    while(quat_3 > 0.2617993877991494)
                    {
                        // This is tan(a - pi/6) written in terms of t = tan(a): (t*sqrt3 - 1) / (t
                        // + sqrt3).
                        quat_3 = (quat_3*1.7320508075688772 - 1.0) * (1.0/(quat_3+1.7320508075688772));
                        ++ndenom;
                    }

                    double tc = quat_3*quat_3;
                    // A fitted rational expression approximates the arctangent on the reduced
                    // range.
                    tc = 0.55913709/(tc+1.4087812) + 0.60310579 - (0.05160454*tc);
                    angle = tc*quat_3;

                    while(ndenom > 0)
                    {
                        // Each reduction step took pi/6 off the angle, so it is added back once
                        // per step.
                        angle += 0.5235987755982988;
                        --ndenom;
                    }

                    if(gt_1)
                    {
                        angle = 1.5707963267948966 - angle;
                    }

                    if(d0_sign)
                    {
                        angle = -angle;
                    }
                }
            }
        }

        double omega;
        // omega = pi/2 - asin(w) = acos(w) is the half angle, and sin(omega) is the length of the
        // vector part of a unit quaternion. For example, w = 0.7071 gives omega pi/4, a 90 degree
        // result, and a z of 0.7071 scaled back to 1.
        scale = 1.0 / Math.sin(omega = (1.5707963267948966 - angle));

        angle = omega * 2.0;

        axis[1] = (float) (quat[0] * scale);
        axis[2] = (float) (quat[1] * scale);
        axis[3] = (float) (quat[2] * scale);
        axis[0] = (float) Math.toDegrees(angle);
    }

    /** Sets the rotation of angle degrees about the axis. */
    public final void rotate (float angle, float x, float y, float z)
    {
        setAxisAngle(angle, x, y, z);
        if (x*x + y*y + z*z < 0.00001f)
        {
            quat[0] = 0; quat[1] = 0; quat[2] = 0;
        }
    }

    /** Applies q after this rotation, in the local frame: this = this * q. */
    public final void postMultiply (Quaternion q)
    {
        System.arraycopy(quat, 0, temp_quat, 0, 4);
        float[] a = temp_quat;
        float[] b = q.quat;
        // Computes this * q, so q is combined on the right, unlike in multiply.
        quat[3] = a[3]*b[3] - a[0]*b[0] - a[1]*b[1] - a[2]*b[2];
        quat[0] = a[3]*b[0] + a[0]*b[3] + a[1]*b[2] - a[2]*b[1];
        quat[1] = a[3]*b[1] + a[1]*b[3] + a[2]*b[0] - a[0]*b[2];
        quat[2] = a[3]*b[2] + a[2]*b[3] + a[0]*b[1] - a[1]*b[0];
    }

    public final void copyTo (float[] values)
    {
        // values must hold at least four entries, which are filled in the order x, y, z, w.
        System.arraycopy(quat, 0, values, 0, 4);
    }
}
