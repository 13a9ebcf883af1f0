// Stand-in for the JD-style address selector (chihane.jdaddressselector, not served): one region
// level (街道) as handed to OnAddressSelectedListener; callers read its name.
package chihane.jdaddressselector.model;

public class Street {
    public String name;

    public Street() {
    }

    public Street(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
