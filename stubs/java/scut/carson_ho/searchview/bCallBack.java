// Stand-in for bCallBack of Carson_Ho's SearchView widget (scut.carson_ho.searchview, not served):
// told when the user taps the back button of the search bar.
package scut.carson_ho.searchview;

public interface bCallBack {
    void BackAciton();
}
