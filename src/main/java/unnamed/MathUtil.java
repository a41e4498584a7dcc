package unnamed;

import java.util.Random;

/**
 * Static vector and angle helpers plus shared scratch buffers. Angles are in degrees; vectors are
 * float arrays whose first three elements are x, y and z.
 */
public final class MathUtil {
	public static Random random = new Random();

	/** Game time of the current frame, in milliseconds. */
	public static long frameTime;

	/** Row-major 4x4 copies; translation sits in 3, 7 and 11. */
	public static float[] camMatrix   = new float[16];
	public static float[] worldMatrix = new float[16];
	public static float[] matrixA     = new float[16];
	public static float[] matrixB     = new float[16];

	/** Shared 4-element vectors; the buffers are not reentrant. */
	public static float[] aimDir  = new float[4];
	public static float[] tmpA    = new float[4];
	public static float[] tmpB    = new float[4];
	public static float[] scratch = new float[4];
	public static float[] vec     = new float[4];

	public static float[] work = new float[8];

	private static final double PI = 3.141592653589793;
	private static final double SQRT3 = 1.7320508075688772;
	/** tan(15 degrees); arguments above it are shifted by 30 degrees before the series. */
	private static final double TAN15 = 0.2679491924311227;

	/**
	 * Only static members; never instantiated.
	 */
	private MathUtil() {
	}

	/** Scales x, y and z to unit length in place; a zero vector is left as is. */
	public static void normalize(float[] v) {
		float len = length3D(v[0], v[1], v[2]);
		if (len > 0.0F) {
			float inv = 1.0F / len;
			v[0] *= inv;
			v[1] *= inv;
			v[2] *= inv;
		}
	}

	public static float cos(float deg) {
		return (float) Math.cos(deg * PI / 180.0);
	}

	public static float sin(float deg) {
		return (float) Math.sin(deg * PI / 180.0);
	}

	/** Returns the factor that turns degrees into radians. */
	public static float degToRad() {
		return (float) (PI / 180.0);
	}

	public static float length2D(float x, float z) {
		return (float) Math.sqrt(x * x + z * z);
	}

	public static float length3D(float x, float y, float z) {
		return (float) Math.sqrt(x * x + y * y + z * z);
	}

	/**
	 * Arc cosine in degrees. c is clamped to [-1, 1]; uses acos(c) = 2 * atan(sqrt((1 - c) / (1 + c)))
	 * since CLDC has no acos.
	 */
	public static float arcDeg(double c) {
		// The clamp also keeps the division below from reaching zero when c is -1.
		if (c >= 1.0) return 0.0F;
		if (c <= -1.0) return 180.0F;
		// For c = 0: sqrt(1 / 1) = 1, atan(1) = pi/4, doubled pi/2, which is 90 degrees.
		double rad = 2.0 * atan(Math.sqrt((1.0 - c) / (1.0 + c)));
		return (float) (rad * 180.0 / PI);
	}

	/**
	 * Arc tangent in radians for x >= 0: large arguments are folded with atan(x) = pi/2 - atan(1/x),
	 * then shifted by 30 degrees so the Taylor series only sees |x| <= tan(15 degrees).
	 */
	private static double atan(double x) {
		// atan(-x) = -atan(x), so the folds below only work on the magnitude.
		boolean negative = x < 0.0;
		if (negative) x = -x;

		boolean inverted = false;
		// Keeps x in [0, 1]: x = 4 becomes 0.25 and the result is pi/2 minus atan(0.25).
		if (x > 1.0) {
			x = 1.0 / x;
			inverted = true;
		}

		boolean shifted = false;
		// The shift maps [tan 15, 1] onto [-tan 15, tan 15]: x = 1 becomes 0.268 and x = 0.268
		// becomes -0.268.
		if (x > TAN15) {
			// atan(x) = pi/6 + atan((x - 1/sqrt3) / (1 + x/sqrt3))
			x = (x * SQRT3 - 1.0) / (SQRT3 + x);
			shifted = true;
		}

		// x - x^3/3 + x^5/5 - ..., |x| <= 0.268 so 8 terms reach double precision.
		double x2 = x * x;
		double term = x;
		double sum = 0.0;
		for (int n = 1; n <= 15; n += 2) {
			sum += term / n;
			term = -term * x2;
		}

		// The folds are undone in reverse order: the shift came last, so it is removed first.
		if (shifted) sum += PI / 6.0;
		if (inverted) sum = PI / 2.0 - sum;
		return negative ? -sum : sum;
	}

	/** Plain 3D distance between (x, y, z) and p. */
	public static float distanceTo(float x, float y, float z, float[] p) {
		return length3D(x - p[0], y - p[1], z - p[2]);
	}

	/** Squared 3D distance between a and b. */
	public static float distanceBetween(float[] a, float[] b) {
		return distanceSq(a, b);
	}

	/** Plain 3D distance between a and b. */
	public static float distanceFrom(float[] a, float[] b) {
		return (float) Math.sqrt(distanceSq(a, b));
	}

	/** Squared 3D distance between a and b. */
	public static float distanceSq(float[] a, float[] b) {
		float dx = a[0] - b[0];
		float dy = a[1] - b[1];
		float dz = a[2] - b[2];
		return dx * dx + dy * dy + dz * dz;
	}

	/** out = a - b on x, y, z: the vector from b to a. out may alias a or b. */
	public static void subtract(float[] a, float[] b, float[] out) {
		out[0] = a[0] - b[0];
		out[1] = a[1] - b[1];
		out[2] = a[2] - b[2];
	}

	public static float dot(float[] a, float[] b) {
		return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
	}

	public static float dotXZ(float[] a, float[] b) {
		// y is ignored, so only the horizontal components count.
		return a[0] * b[0] + a[2] * b[2];
	}

	/** a.x * b.z - a.z * b.x */
	public static float crossXZ(float[] a, float[] b) {
		// For a = (1, 0, 0) and b = (0, 0, 1) this gives 1.
		return a[0] * b[2] - a[2] * b[0];
	}

	/** out = v * s on x, y, z; out may alias v. */
	public static void scale(float[] v, float s, float[] out) {
		out[0] = v[0] * s;
		out[1] = v[1] * s;
		out[2] = v[2] * s;
	}

	/**
	 * out = the XZ direction of dir rotated about the Y axis by angleDeg and normalised on XZ, with
	 * out[1] = y. A direction with no XZ length stays zero.
	 */
	public static void rotateAboutY(float[] out, float[] dir, float y, float angleDeg) {
		float c = cos(angleDeg);
		float s = sin(angleDeg);
		// A positive angle turns +x toward -z: dir (1, 0, 0) at 90 degrees gives (0, y, -1).
		float x = dir[0] * c + dir[2] * s;
		float z = -dir[0] * s + dir[2] * c;
		float len = length2D(x, z);
		if (len > 0.0F) {
			x /= len;
			z /= len;
		}
		out[0] = x;
		out[1] = y;
		out[2] = z;
	}

	/** out = v + point on x, y, z; places an offset around a world point. out may alias v. */
	public static void add(float[] v, float[] point, float[] out) {
		out[0] = v[0] + point[0];
		out[1] = v[1] + point[1];
		out[2] = v[2] + point[2];
	}

	public static int abs(int v) {
		// Integer.MIN_VALUE stays negative, because its negation overflows.
		return v < 0 ? -v : v;
	}
}
