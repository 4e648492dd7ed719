package gl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the GPU, which is a device and is not rebuilt here. Its GL10 draws nothing: it
 * hands out texture names, keeps the bound texture and records, for every glDrawArrays, the
 * texture bound and the vertex count, and counts the matrix stack's depth, so the renderer and its
 * sprites run under Robolectric.
 */
public class StubGL10 implements InvocationHandler {

    public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, this);

    private final List<int[]> draws = new ArrayList<>();

    private int nextTexture = 1;

    private int boundTexture;

    private int matrixDepth;

    private int lowestMatrixDepth;

    /**
     * One entry per glDrawArrays: the bound texture and the vertex count.
     */
    public List<int[]> getDraws() {
        return draws;
    }

    /**
     * glPushMatrix calls less glPopMatrix calls so far; below zero, a pop had nothing to pop.
     */
    public int getMatrixDepth() {
        return matrixDepth;
    }

    public int getLowestMatrixDepth() {
        return lowestMatrixDepth;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "glGenTextures":
                int[] names = (int[]) args[1];
                for (int i = 0; i < (int) args[0]; i++) {
                    names[(int) args[2] + i] = nextTexture++;
                }
                break;
            case "glBindTexture":
                boundTexture = (int) args[1];
                break;
            case "glPushMatrix":
                matrixDepth++;
                break;
            case "glPopMatrix":
                lowestMatrixDepth = Math.min(lowestMatrixDepth, --matrixDepth);
                break;
            case "glDrawArrays":
                draws.add(new int[]{boundTexture, (int) args[2]});
                break;
            case "equals":
                return proxy == args[0];
            default:
                break;
        }
        // Every other GL10 call does nothing, and any call returning int gives 0, so glGetError
        // always reads as no error here, unlike a real GL10, which renders and reports its errors.
        return method.getReturnType() == int.class ? 0 : null;
    }
}
