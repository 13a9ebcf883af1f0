// Stand-in for the JD-style address selector (chihane.jdaddressselector, not served): one region
// level (城市) as handed to OnAddressSelectedListener; callers read its name.
package chihane.jdaddressselector.model;

public class City {
    public String name;

    public City() {
    }

    public City(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
