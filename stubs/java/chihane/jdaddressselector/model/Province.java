// Stand-in for the JD-style address selector (chihane.jdaddressselector, not served): one region
// level (省份) as handed to OnAddressSelectedListener; callers read its name.
package chihane.jdaddressselector.model;

public class Province {
    public String name;

    public Province() {
    }

    public Province(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
