// Stand-in for the JD-style address selector (chihane.jdaddressselector, not served; the library
// ships its own region database): an AddressProvider over a small in-memory table of
// province -> city -> counties. BottomDialog uses one with a few regions when it is given no provider.
package chihane.jdaddressselector;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import chihane.jdaddressselector.model.City;
import chihane.jdaddressselector.model.County;
import chihane.jdaddressselector.model.Province;
import chihane.jdaddressselector.model.Street;

public class SimpleAddressProvider implements AddressProvider {
    private final Map<String, Map<String, List<String>>> table = new LinkedHashMap<>();

    /**
     * Adds the counties of one city, creating the province and city as needed.
     */
    public SimpleAddressProvider add(String province, String city, String... counties) {
        Map<String, List<String>> cities = table.get(province);
        if (cities == null) {
            cities = new LinkedHashMap<>();
            table.put(province, cities);
        }
        List<String> list = cities.get(city);
        if (list == null) {
            list = new ArrayList<>();
            cities.put(city, list);
        }
        for (String county : counties) {
            list.add(county);
        }
        return this;
    }

    /**
     * A few regions, enough to pick a full province / city / county.
     */
    public static SimpleAddressProvider builtIn() {
        return new SimpleAddressProvider()
                .add("北京市", "北京市", "东城区", "西城区", "朝阳区", "海淀区")
                .add("上海市", "上海市", "黄浦区", "徐汇区", "浦东新区")
                .add("广东省", "广州市", "越秀区", "天河区", "海珠区")
                .add("广东省", "深圳市", "福田区", "罗湖区", "南山区")
                .add("浙江省", "杭州市", "上城区", "西湖区", "滨江区");
    }

    @Override
    public List<Province> provinces() {
        List<Province> list = new ArrayList<>();
        for (String name : table.keySet()) {
            list.add(new Province(name));
        }
        return list;
    }

    @Override
    public List<City> cities(Province province) {
        List<City> list = new ArrayList<>();
        Map<String, List<String>> cities = province == null ? null : table.get(province.name);
        if (cities != null) {
            for (String name : cities.keySet()) {
                list.add(new City(name));
            }
        }
        return list;
    }

    @Override
    public List<County> counties(City city) {
        List<County> list = new ArrayList<>();
        if (city == null) {
            return list;
        }
        for (Map<String, List<String>> cities : table.values()) {
            List<String> names = cities.get(city.name);
            if (names != null) {
                for (String name : names) {
                    list.add(new County(name));
                }
                break;
            }
        }
        return list;
    }

    @Override
    public List<Street> streets(County county) {
        return new ArrayList<>();
    }
}
