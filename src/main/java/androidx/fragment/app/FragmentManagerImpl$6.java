package androidx.fragment.app;

class FragmentManagerImpl$6
      extends FragmentFactory
{
  final FragmentManagerImpl fragmentManager;

  FragmentManagerImpl$6(FragmentManagerImpl fragmentManager)
  {
    this.fragmentManager = fragmentManager;
  }
  
  public Fragment instantiate(ClassLoader classLoader, String className)
  {
    // The classLoader argument is ignored; every call goes through the host with its context and
    // a null third argument.
    return this.fragmentManager.getHost().instantiate(this.fragmentManager.getHost().getContext(), className, null);
  }
}
