// Stand-in for ICallBack of Carson_Ho's SearchView widget (scut.carson_ho.searchview, not served):
// told the text when the user searches.
package scut.carson_ho.searchview;

public interface ICallBack {
    void SearchAciton(String string);
}
