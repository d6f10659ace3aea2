package androidx.fragment.app;

class FragmentManagerImpl$6
      extends FragmentFactory
{
  final FragmentManagerImpl this$0;

  FragmentManagerImpl$6(FragmentManagerImpl fragmentManager)
  {
    this.this$0 = fragmentManager;
  }
  
  public Fragment instantiate(ClassLoader classLoader, String className)
  {
    // The classLoader argument is ignored; every call goes through p with p.c and a null third
    // argument.
    return this.this$0.p.instantiate(this.this$0.p.c, className, null);
  }
}
