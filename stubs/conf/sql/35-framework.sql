-- Stand-in DDL for host framework data read by the FRAMEWORK stand-ins (patch scan results for the patch dashboard graphs).
CREATE TABLE IF NOT EXISTS "PatchComputerStatus" (
  "RESOURCE_ID" BIGINT NOT NULL,
  "PATCH_ID" BIGINT NOT NULL,
  "SEVERITY" VARCHAR(20) NOT NULL,
  "STATUS" VARCHAR(20) NOT NULL,
  PRIMARY KEY ("RESOURCE_ID", "PATCH_ID")
);
INSERT INTO "PatchComputerStatus" ("RESOURCE_ID", "PATCH_ID", "SEVERITY", "STATUS") VALUES
  (101, 1, 'Critical', 'Missing'), (101, 2, 'Important', 'Installed'),
  (102, 2, 'Important', 'Missing'), (102, 3, 'Low', 'Installed'),
  (103, 3, 'Low', 'Installed'),
  (201, 1, 'Critical', 'Installed'), (201, 4, 'Moderate', 'Missing'),
  (202, 2, 'Important', 'Missing')
ON CONFLICT DO NOTHING;
