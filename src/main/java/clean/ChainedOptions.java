package clean;

/**
 * Every setter returns this so calls chain, e.g. new
 * ChainedOptions().setWidth(10).setHeight(20).setRadius(4).
 */
public class ChainedOptions {
    public static int sDefaultCount;
    public  boolean enabled = true;
    public int width;
    public int height;
    public int radius;


    public ChainedOptions setWidth(int width){
        this.width = width;
        return this;
    }

    public ChainedOptions setHeight(int height){
        this.height = height;
        return this;
    }

    public ChainedOptions setRadius(int radius){
        this.radius = radius;
        return this;
    }

    public void reset(){

    }
}
