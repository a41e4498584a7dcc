// Stand-in for the phone's 3D renderer, shipped by this project because no registry serves the real one.
package com.mascotcapsule.micro3d.v3;

/**
 * Empty here, unlike the real light's direction and intensities.
 */
public class Light {
}
