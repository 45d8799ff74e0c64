/*
 * Holds a drawing area's width and height as public mutable floats; copy and clone both return a
 * new instance.
 */
package clean;

public class DrawArea {
    public float width;
    public float height;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public DrawArea(float width, float height) {
        this.width = width;
        this.height = height;
    }
    public DrawArea copy(){
        return new DrawArea(width,height);
    }
}
