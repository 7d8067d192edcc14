/*
 * Direction of the haze's last step, choosing its slide animation.
 */
package com.dorritec.kinghacker.stophaze;

//房子的方向
public enum PointType {
    left, right,
    leftUp, rightUp,
    leftDown, rightDown
}
