package InternetRadio.all.lib;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments. The host is always a BaseFragmentActivity, which the fragments
 * reach through getActivity().
 */
public class BaseFragment extends Fragment
{
}
