/*
 * Chooses the next cell for a mover on a hexagonal grid, heading for the grid's border.
 * getNextPoint runs a breadth-first search through cells equal to GameView.normalImage and, once
 * an open border cell is reached, returns getRootPoint of that cell; without such a path it falls
 * back to a random neighbour. The search works on a private copy of the grid and marks expanded
 * cells with 0.
 */
package com.dorritec.kinghacker.stophaze;

import java.util.ArrayList;
import java.util.List;

public class BFSStrategy {

    /**
     * FIFO of cells still to expand, shared by the recursive start calls; start always takes index
     * 0.
     */
    private List<Point> queue;

    /**
     * getPoint passes a null root for the origin's own neighbours and the expanding cell as root
     * for every other cell.
     */
    Point originPoint;

    private int[][] state;

    private int Xlenght;
    private int Ylenght;

    /**
     * Copies the grid because start writes 0 into expanded cells, which leaves the caller's array
     * unchanged; width is read from row 0.
     */
    public BFSStrategy(int[][] state) {
        queue = new ArrayList<>();
        Xlenght = state[0].length;
        Ylenght = state.length;
        this.state = new int[Ylenght][Xlenght];
        for (int i = 0; i < Ylenght; i++) {
            for (int j = 0; j < Xlenght; j++) {
                this.state[i][j] = state[i][j];
            }
        }
    }

    public Point getNextPointEasy(Point point) {
        if (!checkIsOut(point)) {
            // choose starts at 0 to 4 and then wraps through all types; null comes back once count
            // exceeds the number of types.
            int choose = (int) (Math.random()*5);
            int count = 0;
            Point arroudPoint;
            do {
                arroudPoint = getPoint(point, PointType.values()[choose]);
                choose++;
                count++;
                if (count > PointType.values().length)
                    return null;
                if (choose >= PointType.values().length)
                    choose = 0;
            } while (!(checkIsNormal(arroudPoint) || state[arroudPoint.y][arroudPoint.x] == 0));
            return arroudPoint;
        } else
            return null;

    }

    public Point getNextPoint(Point point) {
        originPoint = point;
        Point rPoint = start(point);
        return rPoint != null ? rPoint.getRootPoint() : getNextPointEasy(point);
    }

    private Point start(Point point) {
        if (!checkIsOut(point)) {
            // The 0 keeps checkIsNormal from accepting this cell again when a later cell lists it
            // as a neighbour.
            state[point.y][point.x] = 0;
            for (PointType type : PointType.values()) {
                Point p = getPoint(point, type);
                if (checkIsNormal(p)) {
                    // The first open neighbour that lies on the border ends the search.
                    if (checkIsOut(p)) {
                        return p;
                    }
                    queue.add(p);
                }
            }
            if (!queue.isEmpty()) {
                Point qPoint = queue.get(0);
                queue.remove(0);
                point = start(qPoint);
            } else {
                point = null;
            }
        }
        return point;
    }

    private Point getPoint(Point point, PointType type) {
        Point tPoint;
        Point root = null;
        if (!point.equals(originPoint))
            root = point;

        // hexagonal grid: even rows are offset half a cell to the right of odd rows
        switch (type) {
            case leftUp:
                tPoint = new Point(point.x - (point.y & 1), point.y - 1, root);
                break;
            case rightUp:
                tPoint = new Point(point.x + (~point.y & 1), point.y - 1, root);
                break;
            case left:
                tPoint = new Point(point.x - 1, point.y, root);
                break;
            case right:
                tPoint = new Point(point.x + 1, point.y, root);
                break;
            case leftDown:
                tPoint = new Point(point.x - (point.y & 1), point.y + 1, root);
                break;
            case rightDown:
                tPoint = new Point(point.x + (~point.y & 1), point.y + 1, root);
                break;
            default:
                tPoint = null;
                break;
        }
        return tPoint;
    }

    private boolean checkIsOut(Point point) {
        // With width 9, an x of 0 or 8 counts as out, as does the first or last row.
        return point.x <= 0 || point.x >= Xlenght - 1 || point.y <= 0 || point.y >= Ylenght - 1;
    }

    private boolean checkIsNormal(Point point) {
        return state[point.y][point.x] == GameView.normalImage;
    }
}
