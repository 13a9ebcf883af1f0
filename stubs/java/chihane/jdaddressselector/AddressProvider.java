// Stand-in for the JD-style address selector (chihane.jdaddressselector, not served): where
// BottomDialog gets its regions from, one level at a time. An empty (or null) list ends the
// picking at the level above it.
package chihane.jdaddressselector;

import java.util.List;

import chihane.jdaddressselector.model.City;
import chihane.jdaddressselector.model.County;
import chihane.jdaddressselector.model.Province;
import chihane.jdaddressselector.model.Street;

public interface AddressProvider {
    List<Province> provinces();

    List<City> cities(Province province);

    List<County> counties(City city);

    List<Street> streets(County county);
}
