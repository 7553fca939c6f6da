/*
 * Stand-in for AndroidX fragment (androidx.fragment:fragment): only the members this app calls.
 * It is carried by the framework's android.app.Fragment, which already has every member the app
 * uses (onCreate, onCreateView, onViewCreated, onDestroyView, onCreateOptionsMenu, getActivity,
 * getContext, getResources, getArguments, getView, setArguments, setHasOptionsMenu, startActivity,
 * startActivityForResult, onActivityResult); getActivity() returns the hosting Activity, which in
 * this app is always a FragmentActivity.
 */
package androidx.fragment.app;

public class Fragment extends android.app.Fragment {
}
