package cn.beltevo.slamtexture.waaaaahhh.entity;

/**
 * A named attribute or uniform of a shader program. locate looks the name up in a linked
 * program; a location of -1 means the program has no such variable, and GL then ignores the
 * setters.
 */
public abstract class ShaderVariable {
    protected final String name;
    protected int location = -1;

    public ShaderVariable(String name) {
        this.name = name;
    }

    abstract int getLocation(int programId);

    public void locate(int programId) {
        location = getLocation(programId);
    }
}
