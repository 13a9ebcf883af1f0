// Stand-in for the JD-style address selector (chihane.jdaddressselector, not served): one region
// level (区县) as handed to OnAddressSelectedListener; callers read its name.
package chihane.jdaddressselector.model;

public class County {
    public String name;

    public County() {
    }

    public County(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
