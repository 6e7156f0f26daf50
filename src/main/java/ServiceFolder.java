/**
 * A Folder whose folder type is 14, carrying a service file, service type, company limit and
 * subdirectory that setServiceDetails sets together.
 */
public class ServiceFolder extends Folder
{
   private String serviceFile;
   private String serviceType;
   private int maxNumberOfCompanies;
   private String subDirectory;


   /**
    *  Default Constructor
    *
    */
   public ServiceFolder()
   {
      super();
      this.setFolderType(14);
   }



   public String getServiceFile()
   {
      return this.serviceFile;
   }

   public String getServiceType()
   {
      return this.serviceType;
   }

   public int getMaxCompanies()
   {
      return this.maxNumberOfCompanies;
   }


   public String getSubDirectory()
   {
      return this.subDirectory;
   }

   public void setServiceDetails( String serviceFile,
     String serviceType,
     int maxNumberOfCompanies,
     String subDir)
   {
      this.serviceFile = serviceFile;
      this.serviceType = serviceType;
      this.maxNumberOfCompanies = maxNumberOfCompanies;

      // A negative limit is stored as 0.
      if (this.maxNumberOfCompanies < 0)
         this.maxNumberOfCompanies = 0;

      // A null or blank subdirectory becomes "general", and any other value is trimmed, so " sales
      // " is stored as "sales".
      String sDr="general";
      if (subDir != null && subDir.trim().length() > 0)
         sDr = subDir.trim();
      this.subDirectory = sDr;

   }




}
