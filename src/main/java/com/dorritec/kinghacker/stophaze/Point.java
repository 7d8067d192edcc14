/*
 * Grid coordinate (x column, y row) that can link to the point it was reached from; getRootPoint
 * follows those links to the chain's first point.
 */
package com.dorritec.kinghacker.stophaze;

public class Point {
    public int x;
    public int y;
    public Point rootPoint;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
        rootPoint=null;
    }

    public Point(int x, int y, Point rootPoint) {
        this.x = x;
        this.y = y;
        this.rootPoint = rootPoint;
    }

    public Point getRootPoint() {
        Point point=this;
        if (rootPoint != null) {
            point=rootPoint.getRootPoint();
        }
        return point;
    }

    public boolean equals(Point point) {
        // Compares coordinates only; rootPoint is ignored and null gives false.
        return point != null && point.x == x && point.y == y;
    }

    public String toString() {
        return "Point" + "(" + x + "," + y + ")";
    }
}
