/*
 * Mutable holder for a grid's cell width and height, row and column cell lists, bounds and
 * margins.
 */
package app.device;

import java.util.ArrayList;
import java.util.List;

public class LayoutSpec {
    /**
     * The 12 defaults are always replaced by the constructor.
     */
    public int width = 12;
    public int height = 12;
    public List<Integer> rowCells = new ArrayList<>();
    public List<Integer> columnCells = new ArrayList<>();

    public int left;
    public int top;
    public int right;
    public int bottom;
    public int marginX;
    public int marginY;

    public LayoutSpec(int cellWidth, int cellHeight) {
        this.width = cellWidth;
        this.height = cellHeight;
    }
}
